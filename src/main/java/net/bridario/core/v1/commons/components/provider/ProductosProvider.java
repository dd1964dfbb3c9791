/*
 * Routes three flat list URIs to three tables of one database through table(), which also rejects
 * every other URI. Each operation is then a direct call on the chosen table, with the caller's
 * selection and arguments passed through unchanged. Cursors register for changes on their list
 * URI, and every write notifies that same URI.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;

import unnamed.ProductsDbHelper;

/**
 * The shop's products: the advertiser's products (products), its top products (productstop) and
 * the wish list (productswish), each a table of ProductsDbHelper. RemoteFetchTask fills them from
 * the backend; the shop lists them, and a list's cursor follows changes of its URI.
 */
public class ProductosProvider extends ContentProvider {

    static final String AUTHORITY = "net.bridario.provider.uctl8479id4300.products";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        uriMatcher.addURI(AUTHORITY, "products", 1);
        uriMatcher.addURI(AUTHORITY, "productstop", 2);
        uriMatcher.addURI(AUTHORITY, "productswish", 3);
    }

    private ProductsDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ProductsDbHelper(this, getContext());
        return true;
    }

    /**
     * Maps match codes 1, 2 and 3 to their tables; an unmatched URI, including a list URI with an
     * extra path segment, throws IllegalArgumentException.
     */
    private static String table(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return "tbl_products";
            case 2:
                return "tbl_products_top";
            case 3:
                return "tbl_wish";
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        // Called only for its URI check. The MIME subtype is the last path segment, so productstop
        // gives vnd.android.cursor.dir/vnd.publiapp.productstop.
        table(uri);
        return "vnd.android.cursor.dir/vnd.publiapp." + uri.getLastPathSegment();
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query(table(uri), projection, selection, selectionArgs,
                null, null, sortOrder);
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    /** Returns the product's URI: the list URI plus the product's _id. */
    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // A result of -1 means SQLite refused the row and becomes an SQLException; otherwise the
        // list URI is notified before the row URI is built.
        if (dbHelper.getWritableDatabase().insert(table(uri), null, values) == -1) {
            throw new SQLException("Error al insertar fila en " + uri);
        }
        getContext().getContentResolver().notifyChange(uri, null);
        // values must carry _id for the returned URI to name the new row.
        return Uri.withAppendedPath(uri, values.getAsString("_id"));
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().delete(table(uri), selection, selectionArgs);
        // Observers are notified even when zero rows were deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().update(table(uri), values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
