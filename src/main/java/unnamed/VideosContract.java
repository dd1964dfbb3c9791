/*
 * Content URI for video rows plus a default sort order that formats to url_video DESC.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class VideosContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300/videos");

    public final static String SORT_ORDER = String.format("%s DESC", "url_video");

}
