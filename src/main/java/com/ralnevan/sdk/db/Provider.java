package com.ralnevan.sdk.db;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.UriMatcher;
import android.database.Cursor;
import android.database.SQLException;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteQueryBuilder;
import android.net.Uri;

import java.util.Arrays;

import unnamed.DatabaseHelper;
import unnamed.DebugLog;
import unnamed.ProviderContract;

/**
 * This is a general ContentProvider that abstracts the underlying database.
 */
public class Provider extends ContentProvider {

    /**
     * Static, so shared by every Provider instance in the process; it is built in onCreate, which
     * must run before any other method here.
     */
    private static UriMatcher uriMatcher; // A builder for parsing Uri's
    private DatabaseHelper dbHelper; // The database helper that actually maintains the database
    private ProviderContract contract; // Uri's associated with this provider

    // Where we keep our different data types
    private static final String STATS_TABLE = "stats";
    private static final String TAG_TABLE = "TagQueue";
    private static final String REGISTRATION_TABLE = "RegistrationQueue";

    // The list of valid Uri's
    private static final int STATS = 100;
    /**
     * Only getType recognises metrics/#; delete, insert, query and update throw
     * UnsupportedOperationException for it.
     */
    private static final int STATS_ID = 101;
    private static final int TAGS = 200;
    private static final int REGISTRATIONS = 300;

    /**
     * Deletes from a whole table by the caller's selection. A null selection deletes every row.
     */
    public int delete(Uri uri, String selection, String[] selectionArgs) {
        int count = 0;
        String table;

        // Identify the type of request by the uri
        switch (uriMatcher.match(uri)) {
            case STATS:
                table = STATS_TABLE;
                break;
            case TAGS:
                table = TAG_TABLE;
                break;
            case REGISTRATIONS:
                table = REGISTRATION_TABLE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Build and run the query
        count = dbHelper.getWritableDatabase()
            .delete(table, selection, selectionArgs);
        // Listeners are notified even when no row was deleted.
        getContext().getContentResolver().notifyChange(uri, null);
        return count;
    }

    /**
     * Collection uris get a "dir" type. Only metrics/# gets an "item" type.
     */
    public String getType(Uri uri) {
        String type = null;

        switch(uriMatcher.match(uri)) {
            case STATS:
                type = "vnd.ralnevan.cursor.dir/stats";
                break;
            case TAGS:
                type = "vnd.ralnevan.cursor.dir/tags";
                break;
            case REGISTRATIONS:
                type = "vnd.ralnevan.cursor.dir/registrations";
                break;
            case STATS_ID:
                type = "vnd.ralnevan.cursor.item/stats";
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        return type;
    }

    /**
     * Returns the table uri with the new row id appended, for example the tags uri plus 5 gives
     * .../tags/5. Only that appended uri is notified, not the bare table uri.
     */
    public Uri insert(Uri url, ContentValues values) {
        String message = "insert(uri=" + url + ", values=" +
              values.toString() + ")";
        DebugLog.trace();
        long rowID = 0;
        Uri inserted = null;
        SQLiteDatabase db = dbHelper.getWritableDatabase();
        
        // Identify the type of request by the uri
        switch (uriMatcher.match(url)) {      
            case TAGS:
                
                // Insert the tag into the database
                rowID =  db.insert(TAG_TABLE, null, values);

                // Build the uri of the newly inserted tag
                inserted = contract.tagsUri();
                break;
            case STATS:

                // Insert the stats into the database
                rowID =  db.insert(STATS_TABLE, null, values);

                // Build the uri of the newly inserted stats
                inserted = contract.metricsUri();
                break;
            case REGISTRATIONS:

                // Insert the registration into the database
                rowID =  db.insert(REGISTRATION_TABLE, null, values);

                // Build the uri of the newly inserted registration
                inserted = contract.registrationsUri();
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + url);
        }

        // Make sure we retrieved a valid uri
        if (rowID > 0) {
            
            // Append the newly inserted row to the table uri
            inserted =
                ContentUris.withAppendedId(inserted, rowID);
            
            // Notify all listeners on the uri of the insertion
            getContext().getContentResolver().notifyChange(inserted,
                null);
            return inserted;
        }
        
        // SQLiteDatabase.insert returns -1 on failure. That, or a rowID of 0, ends here.
        throw new SQLException("Failed to insert row into " + url);
    }

    /**
     * The contract must exist before the matcher is filled, because its authority prefixes every
     * pattern.
     */
    public boolean onCreate() {
        
        // Initialize the uri's for our data types
        contract = new ProviderContract(getContext());
        
        // Initialize the uri matcher with the appropriate uri's
        uriMatcher = new UriMatcher(UriMatcher.NO_MATCH);
        // The "metrics" path is served by the stats table. "#" in the next pattern matches only a
        // numeric segment.
        uriMatcher.addURI(contract.authority, "metrics", STATS);
        uriMatcher.addURI(contract.authority, "metrics/#", STATS_ID);
        uriMatcher.addURI(contract.authority, "tags", TAGS);
        uriMatcher.addURI(contract.authority, "registrations", REGISTRATIONS);
        
        // Initialize the database helper
        dbHelper = new DatabaseHelper(getContext());

        // Always true here, because dbHelper was assigned on the line above.
        return dbHelper != null;
    }

    /**
     * The caller's sortOrder is passed to the builder. Group-by and having are unused.
     */
    public Cursor query(Uri uri, String[] projection, String selection,
                        String[] selectionArgs, String sortOrder) {
        String message = "query(uri=" + uri +
                         ", proj=" + Arrays.toString(projection) + ")";
        DebugLog.trace();

        SQLiteQueryBuilder qBuilder = new SQLiteQueryBuilder();
        
        // Identify the type of request by the uri
        switch (uriMatcher.match(uri)) {
            case TAGS:
                // Add the tags table to the query
                qBuilder.setTables(TAG_TABLE);
                break;
            case STATS:
                // Add stats table to the query
                qBuilder.setTables(STATS_TABLE);
                break;
            case REGISTRATIONS:
                // Add registration table to the query
                qBuilder.setTables(REGISTRATION_TABLE);
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Build and run the query
        Cursor cursor =
            qBuilder.query(dbHelper.getReadableDatabase(), projection, selection,
                           selectionArgs, null, null, sortOrder);
        
        // Notify the attached cursors of any changes made to the
        // uri after this request is sent out
        cursor.setNotificationUri(getContext().getContentResolver(), uri);
        // The notification uri is set before returning, so a later notifyChange on this uri tells
        // the cursor's observers to requery.
        return cursor;
    }

    /**
     * Uses the same table routing as delete. Listeners are notified even when no row matched.
     */
    public int update(Uri uri, ContentValues values, String selection,
                       String[] selectionArgs) {
        String message = "update(uri=" + uri + ", values=" +
              values.toString() + ")";
        DebugLog.trace();
        int updated = 0;
        String table;

        // Identify the type of request by the uri
        switch (uriMatcher.match(uri)) {
            case TAGS:
                table = TAG_TABLE; 
                break;
            case STATS:
                table = STATS_TABLE;
                break;
            case REGISTRATIONS:
                table = REGISTRATION_TABLE;
                break;
            default:
                throw new UnsupportedOperationException("Unknown uri: " + uri);
        }

        // Update the database
        updated = dbHelper.getWritableDatabase()
            .update(table, values, selection,
                    selectionArgs);

        // Notify all attached listeners of the update
        getContext().getContentResolver().notifyChange(uri,
            null);
        
        return updated;
    }

}
