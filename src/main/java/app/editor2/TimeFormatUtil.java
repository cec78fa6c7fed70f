/*
 * Formats a count of seconds as a two-digit "mm:ss" string and drops whole hours.
 */
package app.editor2;

import android.text.TextUtils;

public abstract class TimeFormatUtil {
    public static String formatMinSec(long timeSec) {
        // The remainder by 3600 drops the hours, so 3725 seconds gives minute 2 and second 5,
        // shown as "02:05".
        long minute = timeSec % 3600 / 60;
        long second = timeSec % 60;
        String minuteString = String.valueOf(minute);
        // The loop adds 2 minus the length in leading zeros, so "7" becomes "07" and two-digit
        // values pass through unchanged.
        if (!TextUtils.isEmpty(minuteString) && minuteString.length() < 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 2 - minuteString.length(); i++) {
                sb.append('0');
            }
            sb.append(minuteString);
            minuteString = sb.toString();
        }
        String secondString = String.valueOf(second);
        if (!TextUtils.isEmpty(secondString) && secondString.length() < 2) {
            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < 2 - secondString.length(); i++) {
                sb.append('0');
            }
            sb.append(secondString);
            secondString = sb.toString();
        }
        return minuteString + ":" + secondString;
    }
}
