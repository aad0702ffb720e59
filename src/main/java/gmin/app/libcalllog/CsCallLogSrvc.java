/*
 * This IntentService handles each intent in turn. It first names a notification channel after the
 * "an" extra. On API 26 and later it puts itself in the foreground with that channel; below that
 * it posts an ordinary notification. It then either opens CallLogAct so that permissions can be
 * requested, or holds a partial wake lock for 15 seconds. callerName and channelId are static, so
 * the last handled intent sets the values that showNotification uses.
 */
package gmin.app.libcalllog;

import android.app.IntentService;
import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.PowerManager;
import android.provider.Settings;

import androidx.core.app.NotificationCompat;
import androidx.core.app.NotificationManagerCompat;

import java.util.Calendar;
import java.util.Locale;

public class CsCallLogSrvc extends IntentService {

    static String callerName;
    static String channelId = "CALLOG";
    final String incomingCallAction = "gmin.app.libcalllog.INCCALLOG";
    PowerManager.WakeLock wakeLock = null;

    /**
     * Builds "day month year", two spaces, then the time. 24-hour mode uses %tR, while 12-hour
     * mode uses an unpadded hour, the minutes and the am/pm marker. For example, 14:05 renders as
     * "14:05" or as "2:05 pm" in an English locale.
     */
    private String formatCallTime(Context c, Calendar cal) {

        String timestampFormatted;

        if (use24HourFormat(c)) {

            // Format time as 24h.
            timestampFormatted = String.format(Locale.getDefault(),
                    "%te %tb %tY" + "  " + "%tR", cal, cal, cal, cal);
        } else {

            // Format time as 12h.
            timestampFormatted = String.format(Locale.getDefault(),
                    "%te %tb %tY" + "  " + "%tl:%tM %tp", cal, cal, cal, cal, cal, cal, cal);
        }

        return timestampFormatted;
    }

    public CsCallLogSrvc() {
        super("XTCLG");
    }

    /**
     * Falls back to 24-hour when TIME_12_24 is not set. Only the value 12 selects 12-hour.
     */
    private boolean use24HourFormat(Context c) {

        boolean format24h = true;

        try {

            format24h = Settings.System.getInt(c.getContentResolver(), Settings.System.TIME_12_24) != 12;
        } catch (Settings.SettingNotFoundException e) {

        }

        return format24h;
    }

    /**
     * On API 26 and later this creates or updates channel channelId, with msg as its visible name,
     * before posting, because a notification needs an existing channel there. A tap opens
     * CallLogAct in a fresh task with the time-stamped "tt" text. nid 134, the id also used for
     * the foreground notification, selects the empty icon; any other id uses the white one.
     */
    void showNotification(Context c, String msg, int nid) {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationChannel ndc = new NotificationChannel(channelId, msg, NotificationManager.IMPORTANCE_HIGH);
            ndc.setShowBadge(true);
            NotificationManager notificationManager = (NotificationManager) c.getSystemService(Context.NOTIFICATION_SERVICE);
            notificationManager.createNotificationChannel(ndc);
        }

        NotificationManagerCompat nmc = NotificationManagerCompat.from(this);

        Intent intent = new Intent(this, CallLogAct.class);

        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        intent.putExtra("tt", formatCallTime(c, Calendar.getInstance()) + "\n" + msg + " - " + c.getString(R.string.text_IncommingCallsC));
        intent.putExtra("bd", "");

        // FLAG_UPDATE_CURRENT with request code 0 makes each call replace the extras of one shared
        // PendingIntent.
        PendingIntent pendingIntent = PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);
        int icon = (nid == 134) ? R.drawable.ic_stbar_autosms_empty : R.drawable.ic_stbar_autosms_white;

        NotificationCompat.Builder mBuilder
                = new NotificationCompat.Builder(this, channelId)
                .setSmallIcon(icon)
                .setContentTitle(msg)
                .setContentText("")
                .setPriority(NotificationCompat.PRIORITY_HIGH)
                .setContentIntent(pendingIntent)
                .setFullScreenIntent(null, true)
                .setAutoCancel(true);

        Notification nb = mBuilder.build();
        nmc.notify(nid, nb);
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onHandleIntent(Intent intent) {

        if (intent == null) return;
        callerName = intent.getStringExtra("an");

        // Spaces become underscores and colons are dropped from the suffix. Example: "an" = "Call
        // Log" with a suffix of " log:" gives "Call_Log-_log".
        channelId = callerName.replace(" ", "_") + "-"
                + getString(R.string.suffix_calllog).replace(":", "").replace(" ", "_");

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {

            NotificationManager notificationManager = (NotificationManager)
                    getSystemService(Context.NOTIFICATION_SERVICE);

            NotificationChannel channel
                    = new NotificationChannel(channelId, channelId, NotificationManager.IMPORTANCE_HIGH);

            notificationManager.createNotificationChannel(channel);

            Notification notification =
                    new NotificationCompat.Builder(getApplicationContext(), channelId)
                            .setSmallIcon(R.drawable.ic_stbar_autosms_empty)
                            .setContentTitle(channelId)
                            .setContentText(getString(R.string.text_IncommingCallsC) + " ...")
                            .build();

            // Promotes the service using notification id 134 on the new channel. Below API 26, the
            // same id goes through showNotification instead.
            startForeground(134, notification);
        } else
            showNotification(getApplicationContext(), callerName, 134);

        // Check permissions
        if (PermissionHelper.hasMissingPermissions(getApplicationContext())) {
            // A service cannot request runtime permissions, so CallLogAct is opened to ask for
            // them. NEW_TASK is needed to start an activity from a non-activity context.
            Intent it = new Intent(getApplicationContext(), CallLogAct.class);
            it.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(it);
        } else {
            PowerManager powerManager = (PowerManager) getSystemService(Context.POWER_SERVICE);
            wakeLock = powerManager.newWakeLock(PowerManager.PARTIAL_WAKE_LOCK, "libcalllog:K72D81opL3at");
            if (wakeLock != null) {
                try {
                    // A timed acquire releases itself after 15000 ms, so no release call follows.
                    wakeLock.acquire(15000);
                } catch (Exception ex) {
                }
            }
        }
    }
}
