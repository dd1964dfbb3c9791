package unnamed;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.provider.Settings;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Connectivity, device and small screen helpers.
 */
public final class NetworkUtils {

    /** Date forms the backend sends, tried in this order by {@link #formatDate}. */
    static final String[] SERVER_DATE_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd"};
    static final String DISPLAY_DATE_PATTERN = "dd/MM/yyyy";

    private NetworkUtils() {
    }

    /** True when the device has a connected (or connecting) network. */
    public static boolean isConnected(Context context) {
        NetworkInfo info = activeNetwork(context);
        return info != null && info.isConnectedOrConnecting();
    }

    /** Kind of the active connection ("WIFI", "MOBILE", ...), or "NONE" when offline. */
    public static String getConnectionStatus(Context context) {
        NetworkInfo info = activeNetwork(context);
        if (info == null || !info.isConnectedOrConnecting()) {
            return "NONE";
        }
        switch (info.getType()) {
            case ConnectivityManager.TYPE_WIFI:
                return "WIFI";
            case ConnectivityManager.TYPE_MOBILE:
                return "MOBILE";
            default:
                return info.getTypeName();
        }
    }

    private static NetworkInfo activeNetwork(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        return manager == null ? null : manager.getActiveNetworkInfo();
    }

    /** The device id (Settings.Secure.ANDROID_ID). */
    public static String getUdid(Context context) {
        String id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return id == null ? "" : id;
    }

    public static int dpToPx(Context context, int dp) {
        return Math.round(AppConfig.dpToPx(context, dp));
    }

    /** Opens the mail app to write to {@code target}, with the given subject and (when not null) body. */
    public static void send(Activity activity, String target, String subject, String body) {
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:" + target));
        intent.putExtra(Intent.EXTRA_SUBJECT, subject);
        if (body != null) {
            intent.putExtra(Intent.EXTRA_TEXT, body);
        }
        activity.startActivity(Intent.createChooser(intent, target));
    }

    /** Shows a backend date ("2024-05-01" or "2024-05-01 10:00:00") as day/month/year; null gives "". */
    public static String formatDate(String serverDate) {
        if (serverDate == null) {
            return "";
        }
        for (String pattern : SERVER_DATE_PATTERNS) {
            try {
                Date date = new SimpleDateFormat(pattern, Locale.US).parse(serverDate);
                return new SimpleDateFormat(DISPLAY_DATE_PATTERN, Locale.getDefault()).format(date);
            } catch (ParseException e) {
                // try the next form
            }
        }
        return serverDate;
    }

    /** Navigation trace: a menu item of the phone main screen was handled. */
    public static void onMenuItemClicked(Activity activity) {
        AppLogger.log("menu item handled in " + activity.getClass().getSimpleName());
    }

    /** Navigation trace: a screen was closed. */
    public static void afterActivityClosed(Context context) {
        AppLogger.log("screen closed");
    }
}
