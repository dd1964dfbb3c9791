/*
 * Content URI for location rows plus a default sort order that formats to country DESC.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class LocationsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300/locations");

    public final static String SORT_ORDER = String.format("%s DESC", "country");

}
