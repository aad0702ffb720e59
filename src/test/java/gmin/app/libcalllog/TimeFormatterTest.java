/*
 * Checks TimeFormatter's output under the system TIME_12_24 setting: unset gives 24-hour times,
 * and "12" gives 12-hour times with an A or P suffix.
 */
package gmin.app.libcalllog;

import static org.junit.Assert.assertEquals;

import android.content.Context;
import android.provider.Settings;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Calendar;
import java.util.GregorianCalendar;

@RunWith(RobolectricTestRunner.class)
public class TimeFormatterTest {

    Context c = RuntimeEnvironment.getApplication();

    @Test
    public void twentyFourHourByDefault() {
        // Hours are not zero-padded but minutes are, so 9 and 5 give "9:05".
        assertEquals("9:05", TimeFormatter.formatTime(c, 9, 5));
        Calendar cal = new GregorianCalendar(2026, Calendar.DECEMBER, 5, 21, 30);
        // Date and time are separated by two spaces.
        assertEquals("5 Dec 2026  21:30", TimeFormatter.formatDateTime(c, cal));
    }

    @Test
    public void twelveHourWhenSettingIs12() {
        Settings.System.putString(c.getContentResolver(), Settings.System.TIME_12_24, "12");
        // Hour 0 maps to 12 A and hour 12 to 12 P, as on a 12-hour clock, while 13 becomes 1 P.
        assertEquals("12:05 A", TimeFormatter.formatTime(c, 0, 5));
        assertEquals("1:05 P", TimeFormatter.formatTime(c, 13, 5));
        assertEquals("12:00 P", TimeFormatter.formatTime(c, 12, 0));
        Calendar cal = new GregorianCalendar(2026, Calendar.DECEMBER, 5, 21, 30);
        assertEquals("5 Dec 2026  9:30 P", TimeFormatter.formatDateTime(c, cal));
    }
}
