/*
 * Formats clock times and date-times according to the system 12/24-hour setting. formatDateTime
 * puts a locale date in front of formatTime's clock text, and both consult use24HourFormat.
 */
package gmin.app.libcalllog;

import android.content.Context;
import android.provider.Settings;

import java.util.Calendar;
import java.util.Locale;

public class TimeFormatter {

    /**
     * In 24-hour mode the hour is unpadded and the minute padded: 9 and 5 give "9:05".
     * Calendar.HOUR is 0 at noon and midnight, so those are forced to 12: 0 and 7 give "12:07 A",
     * and 13 and 30 give "1:30 P".
     */
    public static String formatTime(Context c, int hod, int min) {

        String timeString = "";

        if (use24HourFormat(c)) {

            // Format time as 24h.
            timeString = hod + ":" + ((min < 10) ? "0" + min : min);

        } else {

            // Format time as 12h.

            Calendar time = Calendar.getInstance();

            time.set(Calendar.HOUR_OF_DAY, hod);
            time.set(Calendar.MINUTE, min);

            // Noon and midnight are shown as 12
            timeString = (hod % 12 != 0) ? (time.get(Calendar.HOUR) + ":") : ("12:");
            timeString += (min < 10) ? "0" + min : "" + min;
            timeString += (time.get(Calendar.AM_PM) == Calendar.AM) ? " A" : " P";
        }
        return timeString;
    }

    /**
     * The date part is "%te %tb %tY" followed by two spaces, then formatTime. The two 12-hour
     * branches build the same text, and the A or P marker comes from formatTime.
     */
    public static String formatDateTime(Context c, Calendar cal) {

        String timeString = "";

        if (use24HourFormat(c)) {
            // Format time as 24h.

            timeString = "" + String.format(Locale.getDefault(),
                    "%te %tb %tY  ", cal, cal, cal) + formatTime(c, cal.get(Calendar.HOUR_OF_DAY),
                    cal.get(Calendar.MINUTE));

        } else {

            // Format time as 12h.
            if (cal.get(Calendar.AM_PM) == Calendar.AM) {


                timeString = "" + String.format(Locale.getDefault(),
                        "%te %tb %tY  ", cal, cal, cal) + formatTime(c, cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));

            } else {

                timeString = "" + String.format(Locale.getDefault(),
                        "%te %tb %tY  ", cal, cal, cal) + formatTime(c,
                        cal.get(Calendar.HOUR_OF_DAY), cal.get(Calendar.MINUTE));
            }

        }

        return timeString;
    }

    /**
     * Defaults to 24-hour when TIME_12_24 is unset. Only the stored value 12 selects 12-hour.
     */
    public static boolean use24HourFormat(Context c) {

        boolean format24h = true;

        try {

            format24h = Settings.System.getInt(c.getContentResolver(), Settings.System.TIME_12_24) != 12;
        } catch (Settings.SettingNotFoundException e) {

        }

        return format24h;
    }
}
