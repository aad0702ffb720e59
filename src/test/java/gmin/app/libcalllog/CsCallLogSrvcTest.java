/*
 * Exercises CsCallLogSrvc directly. setUp first checks that the INCCALLOG action resolves to a
 * service in this package, then builds and creates it. Each test calls onHandleIntent with an app
 * name in the "an" extra. Whether the three call-log permissions are granted decides the path:
 * without them the service goes foreground and opens the picker, and with them it takes a wake
 * lock instead.
 */
package gmin.app.libcalllog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.PowerManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPowerManager;

@RunWith(RobolectricTestRunner.class)
public class CsCallLogSrvcTest {

    Application app;
    NotificationManager nm;
    CsCallLogSrvc service;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Intent start = new Intent("gmin.app.libcalllog.INCCALLOG").setPackage(app.getPackageName());
        // Fails early if no service in this package is declared for this action.
        assertNotNull(app.getPackageManager().resolveService(start, 0));
        service = Robolectric.buildService(CsCallLogSrvc.class, start).create().get();
    }

    void handleCallFrom(String appName) {
        service.onHandleIntent(new Intent("gmin.app.libcalllog.INCCALLOG").putExtra("an", appName));
    }

    @Test
    public void goesForegroundAndOpensPickerWhenPermissionsMissing() {
        handleCallFrom("Auto SMS");
        // The channel id is expected to come from the app name, with "Auto SMS" becoming
        // "Auto_SMS" followed by "-call_log".
        assertNotNull(nm.getNotificationChannel("Auto_SMS-call_log"));
        assertEquals(134, shadowOf(service).getLastForegroundNotificationId());
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals(CallLogAct.class.getName(), opened.getComponent().getClassName());
        // No wake lock is taken on the path without permissions.
        assertNull(ShadowPowerManager.getLatestWakeLock());
    }

    @Test
    public void holdsWakeLockWhenPermissionsHeld() {
        shadowOf(app).grantPermissions(CallLogActTest.PERMISSIONS);
        handleCallFrom("Auto SMS");
        // With permissions held, the picker is not opened.
        assertNull(shadowOf(app).getNextStartedActivity());
        PowerManager.WakeLock lock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(lock.isHeld());
    }

    @Test
    public void showNotificationPostsNoticeThatOpensPicker() {
        // Called directly with notification id 134, the same id the foreground test expects.
        service.showNotification(app, "Auto SMS", 134);
        Notification n = shadowOf(nm).getNotification(134);
        Intent target = shadowOf(n.contentIntent).getSavedIntent();
        assertEquals(CallLogAct.class.getName(), target.getComponent().getClassName());
    }
}
