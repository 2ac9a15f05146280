/*
 * Formats a time as weekday, month, day and 12-hour clock in US English.
 */
package utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateFormatter {
    public static String formatSchedule(Date time) {
        return new SimpleDateFormat("EEE, MMM d 'at' h:mm a", Locale.US).format(time);
    }
}
