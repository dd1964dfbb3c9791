/*
 * Content URI for image rows plus a default sort order that formats to image_url DESC.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ImagesContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300/images");

    public final static String SORT_ORDER = String.format("%s DESC", "image_url");

}
