/*
 * Drives CallLogAct under Robolectric against a fake call log of five calls of four types. It
 * checks which rows the list shows, what a tap returns, and how permissions and remote config
 * change the start. setUp registers CallLogProvider under the call-log authority and fills it
 * before each test. Each test then grants permissions or not and starts the activity through
 * start() with a chosen calling package. The update check reuses MainActTest's helpers over the
 * static config store, so clearServer empties that store after every test.
 */
package gmin.app.libcalllog;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.ContentValues;
import android.os.Looper;
import android.provider.CallLog;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class CallLogActTest {

    /**
     * Order matters, since the permission-request test compares this array element by element with
     * what the activity asked for; CsCallLogSrvcTest grants the same set.
     */
    static final String[] PERMISSIONS = {Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.READ_CONTACTS, Manifest.permission.READ_CALL_LOG};

    Application app;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        // Must run before addCall, because the inserts go through the content resolver to this
        // authority.
        Robolectric.setupContentProvider(CallLogProvider.class, CallLog.AUTHORITY);
        // Only the two incoming calls are expected in the list; by date the Work call (3000) is
        // newer than Ann's (1000), so it comes first, while the outgoing, missed and rejected rows
        // must be left out.
        addCall("Ann", null, "555-0101", 1000L, 59, CallLog.Calls.INCOMING_TYPE);
        addCall(null, "Work", "555-0202", 3000L, 95, CallLog.Calls.INCOMING_TYPE);
        addCall("Out", null, "555-0303", 4000L, 10, CallLog.Calls.OUTGOING_TYPE);
        addCall("Missed", null, "555-0404", 5000L, 0, CallLog.Calls.MISSED_TYPE);
        addCall("Rejected", null, "555-0505", 6000L, 0, CallLog.Calls.REJECTED_TYPE);
    }

    @After
    public void clearServer() {
        // The store in the FirebaseRemoteConfig stub is static, so a version published by one test
        // would otherwise still be fetched by the next.
        FirebaseRemoteConfig.publish(Collections.<String, String>emptyMap());
    }

    void addCall(String name, String label, String number, long date, long duration, int type) {
        ContentValues v = new ContentValues();
        v.put(CallLog.Calls.CACHED_NAME, name);
        v.put(CallLog.Calls.CACHED_NUMBER_LABEL, label);
        v.put(CallLog.Calls.NUMBER, number);
        v.put(CallLog.Calls.DATE, date);
        v.put(CallLog.Calls.DURATION, duration);
        v.put(CallLog.Calls.TYPE, type);
        app.getContentResolver().insert(CallLog.Calls.CONTENT_URI, v);
    }

    CallLogAct start(String callingPackage) {
        ActivityController<CallLogAct> controller = Robolectric.buildActivity(CallLogAct.class);
        // Set before setup() so the calling package is already in place when creation runs the
        // lifecycle.
        shadowOf(controller.get()).setCallingPackage(callingPackage);
        return controller.setup().get();
    }

    static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }

    @Test
    public void familyCallerPicksAnIncomingCall() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CallLogAct act = start("gmin.app.caller");
        ListView list = act.findViewById(R.id.listView);
        ListAdapter adapter = list.getAdapter();
        assertEquals(2, adapter.getCount());

        View newest = adapter.getView(0, null, list);
        // The Work row has no cached name, and "Unknown" is expected rather than its number label.
        assertEquals("Unknown", text(newest, R.id.nameTV));
        assertEquals("555-0202", text(newest, R.id.numberTV));
        // 95 seconds is expected in minutes to one decimal with a comma (95 / 60 = 1.58, shown as
        // "1,6 min"), while 59 seconds stays in seconds.
        assertEquals("1,6 min", text(newest, R.id.durationTV));
        View oldest = adapter.getView(1, null, list);
        assertEquals("Ann", text(oldest, R.id.nameTV));
        assertEquals("555-0101", text(oldest, R.id.numberTV));
        assertEquals("59 sec", text(oldest, R.id.durationTV));

        newest.performClick();
        // Runs the tasks queued on the main looper before the result and finishing state are read.
        shadowOf(Looper.getMainLooper()).idle();
        ShadowActivity shadow = shadowOf(act);
        assertEquals(Activity.RESULT_OK, shadow.getResultCode());
        assertEquals("555-0202", shadow.getResultIntent().getStringExtra("cn"));
        assertEquals(1L, shadow.getResultIntent().getLongExtra("lclbn", -1));
        assertTrue(act.isFinishing());
    }

    @Test
    public void callerOutsideTheFamilyGetsNoList() {
        shadowOf(app).grantPermissions(PERMISSIONS);
        CallLogAct act = start("org.example.other");
        // With a calling package outside the family, no adapter at all is expected, not an empty
        // one.
        assertNull(((ListView) act.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void missingPermissionsAreRequestedAndGrantShowsList() {
        CallLogAct act = start("gmin.app.caller");
        ShadowActivity.PermissionsRequest request = shadowOf(act).getLastRequestedPermission();
        // 3892 is the request code the activity must use, and the grant callbacks below pass the
        // same one.
        assertEquals(3892, request.requestCode);
        assertArrayEquals(PERMISSIONS, request.requestedPermissions);

        shadowOf(app).grantPermissions(PERMISSIONS);
        // 0 is PERMISSION_GRANTED for all three, so the list must appear without restarting the
        // activity.
        act.onRequestPermissionsResult(3892, PERMISSIONS, new int[]{0, 0, 0});
        assertEquals(2, ((ListView) act.findViewById(R.id.listView)).getAdapter().getCount());
    }

    @Test
    public void deniedPermissionShowsHintWhoseOkFinishes() {
        CallLogAct act = start("gmin.app.caller");
        // -1 is PERMISSION_DENIED for the contacts permission, and that one denial is enough to
        // show the hint instead of the list.
        act.onRequestPermissionsResult(3892, PERMISSIONS, new int[]{0, -1, 0});
        Dialog hint = ShadowDialog.getLatestDialog();
        assertEquals(act.getString(R.string.text_PermissionRequired), text(hint.getWindow().getDecorView(), R.id.hint_tv_white));
        hint.findViewById(R.id.ok_btn).performClick();
        // A denial still ends with RESULT_OK, not RESULT_CANCELED, once the hint is confirmed.
        assertEquals(Activity.RESULT_OK, shadowOf(act).getResultCode());
        assertTrue(act.isFinishing());
        assertNull(((ListView) act.findViewById(R.id.listView)).getAdapter());
    }

    @Test
    public void newerConfigVersionOffersUpdate() {
        // Published version 2 is newer than the installed one, so starting the picker must also
        // offer the update.
        MainActTest.publishConfigVersion(2);
        start("gmin.app.caller");
        shadowOf(Looper.getMainLooper()).idle();
        MainActTest.downloadFromUpdateDialog();
    }
}
