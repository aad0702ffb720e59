/*
 * Tests MainAct and AppHelper's update offer under Robolectric. Its two static helpers are shared
 * with CallLogActTest. publishConfigVersion puts values in the static store of the
 * FirebaseRemoteConfig stub, where the activity's fetch finds them. downloadFromUpdateDialog then
 * checks the dialog that results. Because that store outlives a test, clearServer empties it after
 * each one; the theme tests check how the "thi" extra lands in the "athp" preferences.
 */
package gmin.app.libcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class MainActTest {

    /**
     * The download address published with the config; the update dialog must open exactly this
     * one.
     */
    static final String URL = "https://example.org/new";

    /** Publishes a config version on the Remote Config stand-in's store; the installed versionCode is 1. */
    static void publishConfigVersion(long version) {
        Map<String, String> values = new HashMap<>();
        // The stub store holds strings only, so the version is written as decimal text.
        values.put("config_version", Long.toString(version));
        values.put("app_download_url", URL);
        FirebaseRemoteConfig.publish(values);
    }

    /** Opens the download page from the shown update dialog, which then closes. */
    static void downloadFromUpdateDialog() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals(true, dialog.isShowing());
        dialog.findViewById(R.id.download_btn).performClick();
        // Read from the application shadow, which records activity starts made from any context of
        // the app.
        Intent it = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        assertEquals(URL, it.getDataString());
        assertFalse(dialog.isShowing());
    }

    @After
    public void clearServer() {
        FirebaseRemoteConfig.publish(Collections.<String, String>emptyMap());
    }

    @Test
    public void showsVersionAndOpensDownloadPage() {
        MainAct act = Robolectric.buildActivity(MainAct.class).setup().get();
        // The AppVersionInfo stub shows the versionName the package manager reports, here "1.0".
        assertEquals("1.0", ((TextView) act.findViewById(R.id.appVersion_tv)).getText().toString());
        act.findViewById(R.id.appStore_btn).performClick();
        Intent it = shadowOf(act).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, it.getAction());
        // The store button uses the string resource, not the address published in config.
        assertEquals(act.getString(R.string.text_appDownloadUrl), it.getDataString());
    }

    @Test
    public void newerConfigVersionOffersUpdate() {
        publishConfigVersion(2);
        Robolectric.buildActivity(MainAct.class).setup();
        // Idling runs what is queued on the main looper, so the update check has run before the
        // dialog is looked up.
        shadowOf(Looper.getMainLooper()).idle();
        downloadFromUpdateDialog();
    }

    @Test
    public void noPublishedConfigOffersNothing() {
        Robolectric.buildActivity(MainAct.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        // With nothing published, no update dialog may appear.
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void configVersionEqualToInstalledOffersNothing() {
        Context c = RuntimeEnvironment.getApplication();
        // Version 1 equals the installed one, so no dialog is shown, yet the version is still
        // saved under the FCMRC_CONFIG_VERSION key in the package-named preferences.
        AppHelper.showUpdateDialog(c, 1, URL);
        assertNull(ShadowDialog.getLatestDialog());
        assertEquals(1, c.getSharedPreferences(c.getPackageName(), Context.MODE_PRIVATE)
                .getLong(c.getString(R.string.FCMRC_CONFIG_VERSION), -1));
    }

    @Test
    public void themeExtraIsStoredAndApplied() {
        // Theme index 2 is expected to select Theme_CUSTOM_DARK_GREEN and to be saved as "ati" in
        // the "athp" preferences.
        Intent it = new Intent().putExtra("thi", 2);
        MainAct act = Robolectric.buildActivity(MainAct.class, it).setup().get();
        assertEquals(R.style.Theme_CUSTOM_DARK_GREEN, act.getThemeResId());
        assertEquals(2, act.getSharedPreferences("athp", Context.MODE_PRIVATE).getInt("ati", -1));
    }

    @Test
    public void themeExtraOutOfRangeIsIgnoredAndDefaultIsFour() {
        // Index 5 is outside the accepted range, so it is dropped, and both the applied and the
        // stored index fall back to 4, light blue.
        Intent it = new Intent().putExtra("thi", 5);
        MainAct act = Robolectric.buildActivity(MainAct.class, it).setup().get();
        assertEquals(R.style.Theme_CUSTOM_LIGHT_BLUE, act.getThemeResId());
        assertEquals(4, act.getSharedPreferences("athp", Context.MODE_PRIVATE).getInt("ati", -1));
    }
}
