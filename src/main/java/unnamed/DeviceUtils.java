package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import java.util.UUID;

/**
 * Device identity sent with registrations and profile requests.
 */
public final class DeviceUtils {

    private DeviceUtils() {
    }

    /**
     * The install id (XID): made once per installation and kept in pref "xid", so every request carries the same one.
     */
    public static String getXid(Context context) {
        SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
        String xid = prefs.getString("xid", "");
        if (xid.length() == 0) {
            xid = UUID.randomUUID().toString();
            SharedPreferences.Editor editor = prefs.edit();
            editor.putString("xid", xid);
            PreferencesUtils.apply(editor);
        }
        return xid;
    }
}
