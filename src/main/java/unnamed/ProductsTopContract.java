/*
 * Content URI for the productstop path, sharing ProductsContract's authority.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProductsTopContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.products/productstop");

}
