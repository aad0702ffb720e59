package gmin.app.libcalllog;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.ArrayList;

/**
 * Adapter for list_item rows. The layout resource passed to super is 0 because getView inflates
 * its own row.
 */
public class CallLogAdapter extends ArrayAdapter<CallLogEntry> {

    ArrayList<CallLogEntry> entries;
    Context context;

   /**
    * Keeps the caller's list itself, so refilling that list and calling notifyDataSetChanged
    * updates the rows.
    */
   public CallLogAdapter(Context context, ArrayList<CallLogEntry> entries) {
        super(context, 0, entries);
       this.entries = entries;
       this.context = context;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Get the data item for this position
        CallLogEntry entry = getItem(position);
        // Check if an existing view is being reused, otherwise inflate the view
        if (convertView == null) {
            convertView = LayoutInflater.from(parent.getContext()).inflate(R.layout.list_item, parent, false);
        }
        // Lookup view for data population
        TextView nameTV = convertView.findViewById(R.id.nameTV);
        TextView numberTV = convertView.findViewById(R.id.numberTV);
        TextView dateTV = convertView.findViewById(R.id.dateTV);
        TextView durationTV= convertView.findViewById(R.id.durationTV);
        // Populate the data into the template view using the data object
        nameTV.setText(entry.getName());
        numberTV.setText(entry.getNumber());
        dateTV.setText(entry.getDate());
        durationTV.setText(entry.getDuration());

        // The listener is set again on every bind, so a recycled view returns its current row. The
        // broadcast action must match the receiver in CallLogAct.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getContext().getPackageName() + "lbcl.cnp");
                // "cn" carries the shown number field, which may be the cached formatted number
                // instead of the raw one.
                intent.putExtra("cn", ((TextView)view.findViewById(R.id.numberTV)).getText().toString());
                LocalBroadcastManager.getInstance(context)
                        .sendBroadcast(intent);
            }
        });
        // Return the completed view to render on screen
        return convertView;
    }

}
