package unnamed;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Date formatting for log lines.
 */
public final class DateUtils {

    static final String DATE_TIME_PATTERN = "dd/MM/yyyy HH:mm:ss";

    private DateUtils() {
    }

    /** Formats a time in milliseconds as day/month/year hours:minutes:seconds. */
    public static String format(long millis) {
        return new SimpleDateFormat(DATE_TIME_PATTERN, Locale.getDefault()).format(new Date(millis));
    }
}
