/*
 * Content URI for the productswish path, sharing ProductsContract's authority.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProductsWishContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.products/productswish");

}
