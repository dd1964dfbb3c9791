/*
 * Gives the content URI for product rows; BaseColumns supplies the _id column name.
 */
package unnamed;

import android.net.Uri;
import android.provider.BaseColumns;

public final class ProductsContract implements BaseColumns {

    public static final Uri CONTENT_URI = Uri.parse("content://net.bridario.provider.uctl8479id4300.products/products");

}
