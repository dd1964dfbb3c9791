/*
 * Opens the SQLite store for notifications and builds its schema: a notification table keyed by a
 * text id, three child tables for image URLs, video URLs and place details that refer back through
 * id_notification, and three triggers that remove a notification's child rows before the
 * notification row goes. SQLiteOpenHelper runs onCreate for a new file and onUpgrade when the
 * stored schema number is below DATABASE_VERSION. An upgrade saves a marker derived from the
 * stored notifications in the default shared preferences, then drops the tables and rebuilds them
 * with onCreate, so cached rows do not survive it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import net.bridario.core.v1.commons.components.provider.NotificationsProvider;

public final class NotificationsDbHelper extends SQLiteOpenHelper {
	// Versionado de la base de datos
	private static final int DATABASE_VERSION = 5;

	/**
	 * Owning provider; onUpgrade reaches the default shared preferences through its context.
	 */
	final NotificationsProvider provider;

	/**
	 * The file name comes from NotificationsProvider.getDatabaseName(); raising DATABASE_VERSION
	 * makes the next open run onUpgrade.
	 */
	public NotificationsDbHelper(NotificationsProvider provider, Context context) {
		super(context, NotificationsProvider.getDatabaseName(), null, DATABASE_VERSION);
		this.provider = provider;
	}

	/**
	 * Statement order matters: each trigger is declared ON tbl_notifications, which must already
	 * exist when CREATE TRIGGER runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear base de datos
		AppLogger.log("Creando base de datos...");
		// One builder serves every statement, and setLength(0) after each run empties it; without
		// that, the next CREATE would be appended to SQL already executed.
		StringBuilder sb = new StringBuilder();

		// Crear tabla notifications
		sb.append("CREATE TABLE ")
			.append("tbl_notifications")
				.append(" (")
					.append("_id")
						.append(" TEXT NOT NULL PRIMARY KEY,")
					.append("version")
						.append(" INTEGER,")
					.append("id_category")
						.append(" INTEGER,")
					.append("created_at")
						.append(" INTEGER,")
					.append("start_date")
						.append(" INTEGER,")
					.append("end_date")
						.append(" INTEGER,")
					.append("title")
						.append(" TEXT,")
					.append("description")
						.append(" TEXT,")
					.append("dateCalendar")
						.append(" TEXT,")
					.append("cover_image")
						.append(" TEXT,")
					.append("is_new")
						.append(" INTEGER")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		// Logging follows execSQL, which throws on a bad statement, so only statements that ran
		// get logged.
		AppLogger.log(sb.toString());
		// Each child table below has its own autoincrement _id, so one notification can own any
		// number of rows, plus a text id_notification holding the parent's _id; no foreign key is
		// declared, so the triggers are what tie child rows to their notification.
		sb.setLength(0);

		// Crear tabla images
		sb.append("CREATE TABLE ")
			.append("tbl_images")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_notification")
						.append(" TEXT,")
					.append("image_url")
						.append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Crear tabla videos
		sb.append("CREATE TABLE ")
			.append("tbl_videos")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_notification")
						.append(" TEXT,")
					.append("url_video")
						.append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Crear tabla locations
		sb.append("CREATE TABLE ")
			.append("tbl_locations")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_notification")
						.append(" TEXT,")
					.append("country")
						.append(" TEXT,")
					.append("city")
						.append(" TEXT,")
					.append("address")
						.append(" TEXT,")
					.append("alias")
						.append(" TEXT,")
					.append("latitude")
						.append(" TEXT,")
					.append("longitude")
						.append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		// Every trigger fires once per deleted notification, before the row is removed, and clears
		// child rows whose id_notification equals OLD._id; deleting a notification with 3 images
		// and 2 locations also deletes those 5 rows.
		sb.setLength(0);

		// Crear trigger relacion images
		sb.append("CREATE TRIGGER ")
			.append("delete_records_from_tbl_images")
				.append(" BEFORE DELETE ON ")
					.append("tbl_notifications")
				.append(" FOR EACH ROW")
				   .append(" BEGIN")
				       .append(" DELETE FROM ")
				           .append("tbl_images")
				               .append(" WHERE ")
				                   .append("tbl_images")
				                       .append(".")
				                           .append("id_notification")
				                               .append(" = OLD.")
				                                   .append("_id")
				                               			.append(";")
				   .append(" END;");


		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Crear trigger relacion videos
		sb.append("CREATE TRIGGER ")
			.append("delete_records_from_tbl_videos")
				.append(" BEFORE DELETE ON ")
					.append("tbl_notifications")
				.append(" FOR EACH ROW")
					.append(" BEGIN")
						.append(" DELETE FROM ")
							.append("tbl_videos")
								.append(" WHERE ")
									.append("tbl_videos")
										.append(".")
											.append("id_notification")
												.append(" = OLD.")
													.append("_id")
														.append(";")
					.append(" END;");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Crear trigger relacion locations
		sb.append("CREATE TRIGGER ")
			.append("delete_records_from_tbl_locations")
				.append(" BEFORE DELETE ON ")
					.append("tbl_notifications")
				.append(" FOR EACH ROW")
					.append(" BEGIN")
						.append(" DELETE FROM ")
							.append("tbl_locations")
								.append(" WHERE ")
									.append("tbl_locations")
										.append(".")
											.append("id_notification")
												.append(" = OLD.")
													.append("_id")
														.append(";")
					.append(" END;");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		AppLogger.log("Base de datos creada correctamente.");
	}

	/**
	 * Runs for any older stored version and is a full reset, not a migration; the min(version)
	 * read must come first, while tbl_notifications still holds the old rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Actualizar base de datos
		AppLogger.log("Reestableciendo version_code...");
		// An aggregate with no GROUP BY returns one row even on an empty table, with NULL as
		// min(version) in that case.
		Cursor c = db.query(
			"tbl_notifications",
			new String[] { "min(version)" },
			null,
			null,
			null,
			null,
			null,
			null
		);

		// Remains 0 if no cursor, no row or no notification is returned. Otherwise it is the
		// minimum minus one, e.g. a minimum of 12 saves "11".
		int version = 0;
		if (c != null && c.getCount() > 0) {
			c.moveToFirst();
			if (!c.isNull(0))
				version = c.getInt(0)-1;
			c.close();
		}

		AppLogger.log("version_code actualizado a " + version);
		// The marker is stored as a string under last_version_code, so whoever reads it must parse
		// it back into an integer.
		SharedPreferences        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(provider.getContext());
		SharedPreferences.Editor editor      = sharedPrefs.edit();
		editor.putString("last_version_code", String.valueOf(version));
		PreferencesUtils.apply(editor);
		
		AppLogger.log("Ejecutar actualizacion de la base de datos...");
		StringBuilder sb = new StringBuilder();

		// Eliminar tabla notifications
		sb.append("DROP TABLE IF EXISTS ");
		// SQLite drops the three triggers declared on tbl_notifications together with the table.
		sb.append("tbl_notifications");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla images
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_images")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_images")
							.append(".")
								.append("delete_records_from_tbl_images")
									.append(";");
		// Dropping the child tables lets onCreate create them again; CREATE TABLE on a table that
		// still exists would fail.
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla videos
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_videos")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_videos")
							.append(".")
								.append("delete_records_from_tbl_videos")
									.append(";");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla locations
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_locations")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_locations")
							.append(".")
								.append("delete_records_from_tbl_locations")
									.append(";");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Rebuilds an empty schema; rows from before the upgrade are not copied back.
		onCreate(db);
	}
}
