/*
 * This info screen applies the stored or passed theme, shows the app version and a button that
 * opens the download page. It also runs the same Firebase Remote Config update check as
 * CallLogAct. The check starts asynchronously in onCreate and runs only when the fetch succeeds.
 */
package gmin.app.libcalllog;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;
import com.google.firebase.remoteconfig.FirebaseRemoteConfigSettings;

import gmin.app.lib.modcsappcommon.AppVersionInfo;

public class MainAct extends Activity {

    Activity activity = this;

    FirebaseRemoteConfig remoteConfig;

    /**
     * Works like CallLogAct's check, except that the skip value read from FCMRC_APP_VERSION_CODE
     * is 9. With the default 0, or any other stored int, a differing remote version goes on to
     * showUpdateDialog.
     */
    private void checkForUpdate() {
        SharedPreferences sp = activity.getSharedPreferences(activity.getPackageName(), Context.MODE_PRIVATE);

        long storedConfigVersion = sp.getLong(getString(R.string.FCMRC_CONFIG_VERSION), 0);
        long remoteConfigVersion = remoteConfig.getLong(getString(R.string.FCMRC_CONFIG_VERSION));
        String downloadUrl = remoteConfig.getString(getString(R.string.FCMRC_APP_DOWNLOAD_URL));

        if (storedConfigVersion != remoteConfigVersion) {
            if (sp.getInt(getString(R.string.FCMRC_APP_VERSION_CODE), 0) != 9) {
                AppHelper.showUpdateDialog(activity, remoteConfigVersion, downloadUrl);
            }
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Only indexes 0 to 4 are accepted from the "thi" extra and stored for applyTheme to read.
        if (getIntent().hasExtra("thi")) {
            int themeIndex = getIntent().getIntExtra("thi", -1);
            if (themeIndex >= 0 && themeIndex <= 4) {
                SharedPreferences f = getSharedPreferences("athp", MODE_PRIVATE);
                SharedPreferences.Editor e = f.edit();
                e.putInt("ati", themeIndex);
                e.commit();
            }
        }
        // The theme is applied before setContentView so that the chosen style is used when the
        // layout inflates.
        AppHelper.applyTheme(this);
        setContentView(R.layout.main);

        // Firebase REMOTE CONFIG call backs
        remoteConfig = FirebaseRemoteConfig.getInstance();
        // Values count as fresh for an hour, and the XML defaults apply until a fetch activates.
        FirebaseRemoteConfigSettings configSettings = new FirebaseRemoteConfigSettings.Builder()
                .setMinimumFetchIntervalInSeconds(3600L)
                .build();
        remoteConfig.setConfigSettingsAsync(configSettings);
        remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
        remoteConfig.fetchAndActivate().addOnCompleteListener(this, new OnCompleteListener<Boolean>() {
            @Override
            public void onComplete(Task<Boolean> task) {
                if (task.isSuccessful()) {
                    checkForUpdate();
                }
            }
        });

        // Any failure while binding the version text or the store button is swallowed, so the rest
        // of the inflated screen stays as it is.
        try {
            TextView versionTV = findViewById(R.id.appVersion_tv);
            AppVersionInfo versionInfo = new AppVersionInfo();
            versionInfo.showVersion(getApplicationContext(), versionTV);

            View storeButton = findViewById(R.id.appStore_btn);
            storeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Opens the app download page
                    Intent it = new Intent(Intent.ACTION_VIEW,
                            Uri.parse(getString(R.string.text_appDownloadUrl)));
                    // The link is the fixed text_appDownloadUrl resource, not the remote-config
                    // downloadUrl used by the update dialog.
                    startActivity(it);
                }
            });
        } catch (Exception ex) {

        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }
}
