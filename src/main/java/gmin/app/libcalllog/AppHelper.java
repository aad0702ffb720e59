/*
 * Shared UI helpers apply a saved theme index to an activity, show a one-button hint dialog that
 * can finish its activity, and show an app update dialog gated by a stored config version. The
 * theme index lives under key "ati" in preferences file "athp". The activities write that key from
 * an intent extra before calling applyTheme, and applyTheme must run before setContentView for the
 * style to affect the inflated layout. The update baseline lives in the package-named preferences
 * file under the FCMRC_CONFIG_VERSION key, which is the same key the activities read in their own
 * checks.
 */
package gmin.app.libcalllog;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import gmin.app.lib.modcsappcommon.AppDialog;

public class AppHelper {
    /**
     * Maps stored indexes 0 to 6 to the custom styles. Any other value leaves the activity on its
     * manifest theme. Any exception is swallowed, so a preferences failure also leaves the theme
     * unchanged.
     */
    public static void applyTheme(Activity a) {
        int theme = -1;
        try {
            SharedPreferences pref = a.getSharedPreferences("athp", Activity.MODE_PRIVATE);
            int ati = pref.getInt("ati", -1);
            // -1 marks a missing key. The first run stores 4, so every later read, and every
            // caller, sees light blue as the default.
            if (ati == -1) {
                ati = 4;
                SharedPreferences.Editor e = pref.edit();
                e.putInt("ati", ati);
                e.commit();
            }

            switch (ati) {
                case 0:
                    theme = R.style.Theme_CUSTOM_BLACK;
                    break;
                case 1:
                    theme = R.style.Theme_CUSTOM_DARK_BLUE;
                    break;
                case 2:
                    theme = R.style.Theme_CUSTOM_DARK_GREEN;
                    break;
                case 3:
                    theme = R.style.Theme_CUSTOM_DARK_PURPLE;
                    break;
                case 4:
                    theme = R.style.Theme_CUSTOM_LIGHT_BLUE;
                    break;
                case 5:
                    theme = R.style.Theme_CUSTOM_LIGHT_BLUE2;
                    break;
                case 6:
                    theme = R.style.Theme_CUSTOM_LIGHT_BLUE3;
                    break;
            }
            // An index outside 0..6 keeps theme at -1 and returns without calling setTheme.
            if (theme == -1) return;
            a.setTheme(theme);
        } catch (Exception ex) {

        }
    }

    /**
     * Shows the hint text in the usage hint layout, with the do-not-show-again row and the blue
     * text view hidden. With shouldExitOnOk set, OK sets RESULT_OK and finishes the activity.
     * Cancelling with back only closes the dialog and leaves the activity running.
     */
    public static void showHintDialog(final Activity a, String hint, final boolean shouldExitOnOk) {

        final Dialog bd = new Dialog(a);
        bd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bd.setContentView(R.layout.usage_hint_dlg);
        bd.setCancelable(true);
        bd.findViewById(R.id.dnsa_rl).setVisibility(View.GONE);

        bd.findViewById(R.id.hint_tv_blue).setVisibility(View.GONE);

        TextView tv = bd.findViewById(R.id.hint_tv_white);
        tv.setText(hint);

        bd.show();
        View btn = bd.findViewById(R.id.ok_btn);
        btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bd.cancel();
                if (shouldExitOnOk) {
                    a.setResult(Activity.RESULT_OK);
                    a.finish();
                }
            }
        });
    }

    /**
     * On the first call the stored config version is seeded with the installed versionCode. The
     * dialog then shows only when remoteConfigVersion is greater. Example: with 42 seeded, a remote 42
     * shows nothing and 43 shows the dialog.
     */
    public static void showUpdateDialog(Context c, final long remoteConfigVersion, final String downloadUrl) {
        SharedPreferences sp = c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE);

        // Seeding happens only while the key is absent (read as -1). The baseline is therefore the
        // versionCode at the first call and is not refreshed by later app updates.
        if (sp.getLong(c.getString(R.string.FCMRC_CONFIG_VERSION), -1) == -1) {
            // Initialization
            try {
                PackageManager pm = c.getPackageManager();
                PackageInfo packageInfo = pm.getPackageInfo(c.getPackageName(), 0);
                int appVersionCode = packageInfo.versionCode;
                SharedPreferences.Editor e = sp.edit();
                e.putLong(c.getString(R.string.FCMRC_CONFIG_VERSION), appVersionCode);
                e.commit();
            } catch (PackageManager.NameNotFoundException ex) {

            }
        }
        // If seeding failed, -1 remains, and any remoteConfigVersion of 0 or more shows the dialog.
        if (remoteConfigVersion <= sp.getLong(c.getString(R.string.FCMRC_CONFIG_VERSION), -1)) {
            return;
        }

        // This point is reached only when the remote version exceeds the stored baseline. Example:
        // with baseline 42, a remote 43 shows the dialog.
        final AppDialog bd = new AppDialog(c, R.style.notitle_dialog_style);
        bd.requestWindowFeature(Window.FEATURE_NO_TITLE);
        bd.setContentView(R.layout.dlg_app_update);
        bd.setCancelable(true);

        // Dismissal does nothing more, and the stored version is never advanced. The same remote
        // version therefore shows the dialog again on the next check.
        bd.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialogInterface) {

            }
        });

        View dnldBtn = bd.findViewById(R.id.download_btn);
        // Download opens downloadUrl with ACTION_VIEW and then closes the dialog.
        dnldBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent it = new Intent(Intent.ACTION_VIEW,
                        Uri.parse(downloadUrl));
                view.getContext().startActivity(it);
                bd.cancel();
            }
        });

        View cancelBtn = bd.findViewById(R.id.ok_btn);
        // ok_btn acts as a cancel button here: it only closes the dialog, without opening the
        // link.
        cancelBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                bd.cancel();
            }
        });
        bd.show();
    }
}
