/*
 * Picks one of four string resources by elapsed time, rounding down to whole minutes, hours or
 * days.
 */
package unnamed;

import android.content.Context;

import net.bridario.uctl8479id4300.R;

/**
 * "hace 5 min"-style text for the last-conversation rows.
 */
public final class TimeAgoFormatter {
    private static final long MINUTE = 60 * 1000L;
    private static final long HOUR = 60 * MINUTE;
    private static final long DAY = 24 * HOUR;

    private TimeAgoFormatter() {
    }

    /** Empty for 0 (no message yet). */
    public static String format(long millis, Context context) {
        if (millis <= 0) {
            return "";
        }
        // A timestamp in the future is clamped to 0, so it reads as "a moment ago".
        long ago = Math.max(0, System.currentTimeMillis() - millis);
        if (ago < MINUTE) {
            return context.getString(R.string.chat_hace_un_momento);
        } else if (ago < HOUR) {
            // For example, 150000 ms ago gives 2 minutes, while 5400000 ms falls to the next
            // branch and gives 1 hour.
            return context.getString(R.string.chat_hace_minutos, ago / MINUTE);
        } else if (ago < DAY) {
            return context.getString(R.string.chat_hace_horas, ago / HOUR);
        }
        return context.getString(R.string.chat_hace_dias, ago / DAY);
    }
}
