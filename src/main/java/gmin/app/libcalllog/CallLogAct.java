/*
 * This activity lists incoming calls from the device call log so that a calling app can pick one,
 * and returns the picked number as the activity result. onCreate stores an optional theme index
 * and applies the theme. It then starts a Firebase Remote Config fetch whose success runs the
 * update check, and either requests permissions or shows the log. onRequestPermissionsResult shows
 * the log once permissions pass. Tapping a row makes CallLogAdapter send a local broadcast on the
 * package name plus "lbcl.cnp". callReceiver, registered by showCallLog and unregistered in
 * onDestroy, turns that broadcast into the result and finishes the activity.
 */
package gmin.app.libcalllog;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.provider.CallLog;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import java.util.ArrayList;
import java.util.Calendar;

public class CallLogAct extends Activity {

    Activity activity = this;
    private ArrayAdapter<CallLogEntry> adapter;

    /**
     * loadCallLogs fills all three lists newest first. The adapter is given only incomingCalls.
     */
    ArrayList<CallLogEntry> outgoingCalls = new ArrayList<>();
    ArrayList<CallLogEntry> incomingCalls = new ArrayList<>();
    ArrayList<CallLogEntry> missedCalls = new ArrayList<>();
    private ListView listView;
    private Handler handler;

    FirebaseRemoteConfig remoteConfig;

    /**
     * Runs only after a successful fetch. Here the stored version defaults to 0, whereas AppHelper
     * uses -1. When the versions differ, and the int under FCMRC_APP_VERSION_CODE is not -1,
     * showUpdateDialog applies its own greater-than gate. Example: stored 42 and remote 41 passes
     * this check, but the dialog stays hidden.
     */
    private void checkForUpdate() {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        long storedConfigVersion = sp.getLong(getString(R.string.FCMRC_CONFIG_VERSION), 0);
        long remoteConfigVersion = remoteConfig.getLong(getString(R.string.FCMRC_CONFIG_VERSION));
        String downloadUrl = remoteConfig.getString(getString(R.string.FCMRC_APP_DOWNLOAD_URL));

        if (storedConfigVersion != remoteConfigVersion) {
            if (sp.getInt(getString(R.string.FCMRC_APP_VERSION_CODE), 0) != -1) {
                AppHelper.showUpdateDialog(activity, remoteConfigVersion, downloadUrl);
            }
        }
    }

    private void showCallLog() {

        // Only a caller whose package name starts with the app_family string gets a list.
        // getCallingPackage is non-null only for a startActivityForResult launch, so a plain start
        // leaves the list empty and the receiver unregistered.
        if (getCallingPackage() == null || !getCallingPackage().startsWith(getString(R.string.app_family)))
            return;

        loadCallLogs();

        // Array adapter
        adapter = new CallLogAdapter(this, incomingCalls);
        // The adapter wraps incomingCalls directly, which is what onStart later notifies about.
        listView.setAdapter(adapter);

        // Finally register the local receiver
        LocalBroadcastManager.getInstance(getApplicationContext())
                .registerReceiver(callReceiver, new IntentFilter(getPackageName() + "lbcl.cnp"));
    }

    /**
     * Queries every call log column sorted by DATE descending, so each list is newest first. Rows
     * are split into the three lists by TYPE. The lists are cleared first so that a second call
     * does not duplicate rows. A null cursor leaves all three lists empty.
     */
    private void loadCallLogs() {

        missedCalls.clear();
        incomingCalls.clear();
        outgoingCalls.clear();

        String strOrder = CallLog.Calls.DATE + " DESC";
        Cursor managedCursor = getContentResolver().query(CallLog.Calls.CONTENT_URI, null, null, null, strOrder);
        if (managedCursor != null) {
            while (managedCursor.moveToNext()) {
                String cn = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_NAME));
                String ph = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.CACHED_FORMATTED_NUMBER));
                String pn = managedCursor.getString(managedCursor.getColumnIndex(CallLog.Calls.NUMBER));
                long callDate = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DATE));
                long callDuration = managedCursor.getLong(managedCursor.getColumnIndex(CallLog.Calls.DURATION));
                int type = managedCursor.getInt(managedCursor.getColumnIndex(CallLog.Calls.TYPE));

                String durationStr = "";
                // Durations of 60 s or more become minutes with one decimal and a comma. For
                // example, 150 s gives 150/60 = 2.5, which becomes "2,5 min" whether the default
                // locale writes a dot or a comma. 59 s stays "59 sec".
                if (callDuration >= 60) {
                    durationStr = String.format("%.1f", (float) callDuration / 60).replace(".", ",") + " min";
                } else {
                    durationStr = callDuration + " sec";
                }
                Calendar dateCal = Calendar.getInstance();
                dateCal.setTimeInMillis(callDate);
                // The date text follows the system 12/24-hour setting through TimeFormatter.
                String date = TimeFormatter.formatDateTime(activity, dateCal);
                // Without a cached formatted number, the raw number fills this field. That is the
                // text the row shows as its number and what a tap returns.
                if (ph == null) {
                    ph = pn;
                }
                // A call with no cached contact name is shown under the text_Unknown string.
                if (cn == null) {
                    cn = getString(R.string.text_Unknown);
                }
                CallLogEntry callLog = new CallLogEntry(cn, ph, durationStr, date);
                // Every other type, such as voicemail or rejected, is dropped.
                switch (type) {
                    case CallLog.Calls.INCOMING_TYPE:
                        incomingCalls.add(callLog);
                        break;
                    case CallLog.Calls.OUTGOING_TYPE:
                        outgoingCalls.add(callLog);
                        break;
                    case CallLog.Calls.MISSED_TYPE:
                        missedCalls.add(callLog);
                        break;
                }

            }
            managedCursor.close();
        }
    }

    /**
     * Handles the number broadcast by a row tap. The result carries "cn" and, under "lclbn", this
     * package's version code: a long from API 28 (P) on and an int below it, so readers must fetch
     * the matching type. If the package lookup fails, only "cn" is returned.
     */
    private BroadcastReceiver callReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {

            if (intent.hasExtra("cn")) {
                String cn = intent.getStringExtra("cn");
                Intent returnIntent = new Intent();
                returnIntent.putExtra("cn", cn);
                try {
                    PackageInfo pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P)
                        returnIntent.putExtra("lclbn", pInfo.getLongVersionCode());
                    else
                        returnIntent.putExtra("lclbn", pInfo.versionCode);
                } catch (PackageManager.NameNotFoundException ignored) {
                }

                activity.setResult(Activity.RESULT_OK, returnIntent);
                activity.finish();
            }
        }
    };

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // A "thi" extra of 0 to 4 overwrites the stored index before applyTheme reads it. Any
        // other value is ignored.
        if (getIntent().hasExtra("thi")) {
            int themeIndex = getIntent().getIntExtra("thi", -1);
            if (themeIndex >= 0 && themeIndex <= 4) {
                SharedPreferences f = getSharedPreferences("athp", MODE_PRIVATE);
                SharedPreferences.Editor e = f.edit();
                e.putInt("ati", themeIndex);
                e.commit();
            }
        }
        AppHelper.applyTheme(activity);
        setContentView(R.layout.listview);

        // Firebase REMOTE CONFIG call backs
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Fetched values count as fresh for an hour, so within that window fetchAndActivate serves
        // cached values. The XML defaults apply until a fetch activates.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        // The listener is scoped to this activity, so it is removed when the activity stops rather
        // than firing later.
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    checkForUpdate();
                }
            }
        });

        listView = findViewById(R.id.listView);
        handler = new Handler();
        // Without all three permissions the system prompt opens, and the list waits for
        // onRequestPermissionsResult.
        if (PermissionHelper.hasMissingPermissions(activity)) {
            PermissionHelper.checkAndRequestPermissions(activity, handler);
        } else {
            showCallLog();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // showCallLog may never have registered callReceiver. Any exception from unregistering is
        // swallowed.
        try {
            LocalBroadcastManager.getInstance(getApplicationContext()).unregisterReceiver(callReceiver);
        } catch (Exception ex) {
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 0 means the permissions were granted or the request code was not 3892. 1 means a hint
        // dialog is showing that finishes the activity on OK.
        int shouldExit = PermissionHelper.handlePermissionResult(activity, handler, requestCode, permissions, grantResults);
        if (shouldExit == 0) {
            showCallLog();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
        // There is no adapter to refresh until showCallLog has run.
        if (adapter == null) return;
        adapter.notifyDataSetChanged();
        if (incomingCalls != null) {
            for (CallLogEntry item : incomingCalls) {
                TextView tv = new TextView(this);
                tv.setText(item.getName() + " / " + item.getNumber() + " / " + item.getDate());
            }
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
    }
}
