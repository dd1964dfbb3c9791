/*
 * A single-table chat store reached through one URI, which check() validates before every
 * operation. insert uses SQLite's conflict-ignore mode, so a message that arrives twice is stored
 * once, and only a real insert notifies observers. Queries register their cursor on the URI, and
 * update and delete notify it.
 */
package net.bridario.core.v1.commons.components.provider;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;

import unnamed.ChatDbHelper;

/**
 * Serves the chat messages (tbl_chatMessages of ChatDbHelper) under ChatMessagesContract.CONTENT_URI. A message whose
 * _id is already stored is not inserted again: insert then returns null.
 */
public class SupportProvider extends ContentProvider {

    private static final String TABLE = "tbl_chatMessages";

    private static final UriMatcher uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);

    static {
        // Only the exact chatMessages path matches code 1, so item URIs, including the ones insert
        // returns, fail check.
        uriMatcher.addURI("net.bridario.provider.uctl8479id4300.chatMessages", "chatMessages", 1);
    }

    private ChatDbHelper dbHelper;

    @Override
    public boolean onCreate() {
        dbHelper = new ChatDbHelper(this, getContext());
        return true;
    }

    private static void check(Uri uri) {
        if (uriMatcher.match(uri) != 1) {
            throw new IllegalArgumentException("URI desconocida: " + uri);
        }
    }

    @Override
    public String getType(Uri uri) {
        check(uri);
        return "vnd.android.cursor.dir/vnd.publiapp.chatMessages";
    }

    @Override
    public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
        check(uri);
        Cursor result = dbHelper.getReadableDatabase().query(TABLE, projection, selection, selectionArgs, null, null, sortOrder);
        result.setNotificationUri(getContext().getContentResolver(), uri);
        return result;
    }

    @Override
    public Uri insert(Uri uri, ContentValues values) {
        check(uri);
        // CONFLICT_IGNORE turns a constraint clash into a skipped row with result -1, instead of
        // an exception.
        long rowId = dbHelper.getWritableDatabase().insertWithOnConflict(TABLE, null, values, SQLiteDatabase.CONFLICT_IGNORE);
        if (rowId == -1) {
            return null;
        }
        // The URI carries SQLite's row id, for example chatMessages/7 for row 7, and not the
        // message's _id; list cursors receive the change because it is a descendant of their URI.
        Uri result = ContentUris.withAppendedId(uri, rowId);
        getContext().getContentResolver().notifyChange(result, null);
        return result;
    }

    @Override
    public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
        check(uri);
        int rows = dbHelper.getWritableDatabase().update(TABLE, values, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }

    @Override
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        check(uri);
        int rows = dbHelper.getWritableDatabase().delete(TABLE, selection, selectionArgs);
        getContext().getContentResolver().notifyChange(uri, null);
        return rows;
    }
}
