/*
 * Content URI for notification rows; the sort order sorts is_new ascending, then puts the newest
 * created_at first.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class NotificationsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300/notifications");

    public final static String SORT_ORDER = String.format("%s, %s DESC", "is_new", "created_at");

}
