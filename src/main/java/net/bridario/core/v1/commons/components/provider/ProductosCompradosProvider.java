/*
 * Maps the cart's two URI forms onto one SQLite table. where and whereArgs fold an item URI's id
 * into the caller's selection, so query, update and delete share one path for both forms. isLine
 * is the single place that classifies a URI and rejects every other URI. Each write notifies the
 * URI it received, and each query's cursor watches the URI it was asked for.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.net.Uri;
import android.text.TextUtils;

import unnamed.ProductsCarritoDbHelper;

/**
 * The shopping cart (ProductsCarritoDbHelper's tbl_products_carrito): productscarrito is every
 * line, productscarrito/# the line whose _id (the product's id) is the last segment. Inserts go to
 * the list URI and return the line's URI, the one ProductoComprado's update, delete and
 * alreadyExist address.
 */
public class ProductosCompradosProvider extends ContentProvider {

    static final String AUTHORITY = "net.bridario.provider.uctl8479id4300.productscarrito";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Code 1 is the whole cart and code 2 a single line; the # wildcard matches only a numeric
        // segment, so a line URI needs a numeric _id.
        uriMatcher.addURI(AUTHORITY, "productscarrito", 1);
        uriMatcher.addURI(AUTHORITY, "productscarrito/#", 2);
    }

    private ProductsCarritoDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ProductsCarritoDbHelper(this, getContext());
        return true;
    }

    /**
     * Returns true only for productscarrito/#, false for the list URI, and throws for anything
     * else, so each caller rejects foreign URIs before touching the database.
     */
    private static boolean isLine(Uri uri) {
        switch (uriMatcher.match(uri)) {
            case 1:
                return false;
            case 2:
                return true;
            default:
                throw new IllegalArgumentException("URI desconocida: " + uri);
        }
    }

    /** The caller's selection, restricted to the line of an item URI. */
    private static String where(Uri uri, String selection) {
        if (!isLine(uri)) {
            return selection;
        }
        // For productscarrito/42 and a selection S, the clause becomes "_id = ? AND (S)". The
        // parentheses keep an OR inside S from escaping the id restriction.
        return "_id = ?" + (TextUtils.isEmpty(selection) ? "" : " AND (" + selection + ")");
    }

    private static String[] whereArgs(Uri uri, String[] selectionArgs) {
        if (!isLine(uri)) {
            return selectionArgs;
        }
        // The line id takes argument 0 because its ? comes first in the clause from where, and the
        // caller's arguments follow it. For productscarrito/42 with [a] the result is ["42", a]; a
        // null array gives ["42"].
        int count = selectionArgs == null ? 0 : selectionArgs.length;
        String[] args = new String[count + 1];
        args[0] = uri.getLastPathSegment();
        if (count > 0) {
            System.arraycopy(selectionArgs, 0, args, 1, count);
        }
        return args;
    }

    @Override
    public String getType(Uri uri) {
        return (isLine(uri) ? "vnd.android.cursor.item" : "vnd.android.cursor.dir") + "/vnd.publiapp.productscarrito";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        Cursor cursor = dbHelper.getReadableDatabase().query("tbl_products_carrito", projection,
                where(uri, selection), whereArgs(uri, selectionArgs), null, null, sortOrder);
        // The notification URI also covers descendants, so a cursor on the list URI hears the
        // item-URI notifications that insert sends.
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        return cursor;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        // Inserts go only to the list URI; the returned line URI is built from the _id in values,
        // so values must carry _id for that URI to name the row.
        if (isLine(uri)) {
            throw new IllegalArgumentException("URI desconocida: " + uri);
        }
        // A result of -1 means SQLite refused the row, and the provider reports it as an
        // SQLException instead of returning a URI.
        if (dbHelper.getWritableDatabase().insert("tbl_products_carrito", null, values) == -1) {
            throw new SQLException("Error al insertar fila en " + uri);
        }
        Uri line = Uri.withAppendedPath(uri, values.getAsString("_id"));
        getContext().getContentResolver().notifyChange(line, null);
        return line;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().delete("tbl_products_carrito", where(uri, selection),
                whereArgs(uri, selectionArgs));
        // Observers are notified whatever the row count, including zero.
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        int rows = dbHelper.getWritableDatabase().update("tbl_products_carrito", values, where(uri, selection),
                whereArgs(uri, selectionArgs));
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
