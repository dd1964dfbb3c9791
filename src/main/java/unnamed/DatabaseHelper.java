/*
 * SQLiteOpenHelper runs onCreate when the database file does not exist yet and onUpgrade when its
 * stored version is below DATABASE_VERSION; both paths end with the same three tables, whose
 * column names come from ProviderContract.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * The ralnevan push SDK's database: usage stats, tags and device registrations waiting to be
 * sent. A version change drops the queues and builds them again.
 */
public final class DatabaseHelper extends SQLiteOpenHelper {
    private static final String DATABASE_NAME = "ralnevan.db";
    /**
     * Raising this number makes the next open run onUpgrade, which discards every stored stat, tag
     * and registration.
     */
    private static final int DATABASE_VERSION = 1;

    public DatabaseHelper(Context context) {
        super(context, DATABASE_NAME, null, DATABASE_VERSION);
    }

    @Override
    public void onCreate(SQLiteDatabase db) {
        db.execSQL("CREATE TABLE stats (" + ProviderContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, name TEXT, value TEXT, "
                + ProviderContract.CREATED + " INTEGER)");
        db.execSQL("CREATE TABLE TagQueue (" + ProviderContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, tag TEXT, "
                + ProviderContract.CREATED + " INTEGER)");
        db.execSQL("CREATE TABLE RegistrationQueue (" + ProviderContract.ID + " INTEGER PRIMARY KEY AUTOINCREMENT, "
                + ProviderContract.REGISTRATION_ID + " TEXT, " + ProviderContract.SENDER_ID + " TEXT, "
                + ProviderContract.CREATED + " INTEGER)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // IF EXISTS lets each drop succeed even when a table is missing, before onCreate builds
        // all three again.
        db.execSQL("DROP TABLE IF EXISTS stats");
        db.execSQL("DROP TABLE IF EXISTS TagQueue");
        db.execSQL("DROP TABLE IF EXISTS RegistrationQueue");
        onCreate(db);
    }
}
