/*
 * Opens the SQLite store for alerts and builds its schema: an alert table keyed by a text id,
 * three child tables for image URLs, video URLs and coordinates that point back through id_alert,
 * and three triggers that remove an alert's child rows before the alert row goes. SQLiteOpenHelper
 * calls onCreate for a new database file and onUpgrade when the stored schema number is below
 * DATABASE_VERSION. An upgrade saves a marker derived from the stored alerts into the default
 * shared preferences, drops the tables and rebuilds them through onCreate, so cached alert rows do
 * not survive it.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;
import android.preference.PreferenceManager;

import net.bridario.core.v1.commons.components.provider.AlertProvider;

public final class AlertsDbHelper extends SQLiteOpenHelper {
	// Versionado de la base de datos
	private static final int DATABASE_VERSION = 5;

	/**
	 * Owning provider; onUpgrade reaches the default shared preferences through its context.
	 */
	final AlertProvider provider;

	/**
	 * The file name comes from AlertProvider.getDatabaseName(); raising DATABASE_VERSION makes the
	 * next open run onUpgrade.
	 */
	public AlertsDbHelper(AlertProvider provider, Context context) {
		super(context, AlertProvider.getDatabaseName(), null, DATABASE_VERSION);
		this.provider = provider;
	}

	/**
	 * Statement order matters: each trigger is declared ON tbl_alerts, which must already exist
	 * when CREATE TRIGGER runs.
	 */
	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear base de datos
		AppLogger.log("Creando base de datos...");
		// One builder serves every statement, and setLength(0) after each run empties it; without
		// that, the next CREATE would be appended to SQL already executed.
		StringBuilder sb = new StringBuilder();

		// Crear tabla alerts
		sb.append("CREATE TABLE ")
			.append("tbl_alerts")
				.append(" (")
					.append("_id")
						.append(" TEXT NOT NULL PRIMARY KEY,")
					.append("version")
						.append(" INTEGER,")
					.append("title")
						.append(" TEXT,")
					.append("description")
						.append(" TEXT,")
					.append("range")
						.append(" TEXT,")
					.append("insert_date_db")
						.append(" TEXT,")
					.append("is_new")
						.append(" INTEGER")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		// Logging follows execSQL, which throws on a bad statement, so only statements that ran
		// get logged.
		AppLogger.log(sb.toString());
		// Each child table below has its own autoincrement _id, so one alert can own any number of
		// rows, plus a text id_alert holding the alert's _id; no foreign key is declared, so the
		// triggers are what tie child rows to their alert.
		sb.setLength(0);

		// Crear tabla images
		sb.append("CREATE TABLE ")
			.append("tbl_alert_images")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_alert")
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
			.append("tbl_alert_videos")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_alert")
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
			.append("tbl_alert_locations")
				.append(" (")
					.append("_id")
						.append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_alert")
						.append(" TEXT,")
					.append("latitude")
						.append(" TEXT,")
					.append("longitude")
						.append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		// Every trigger fires once per deleted alert, before the row is removed, and clears child
		// rows whose id_alert equals OLD._id; deleting an alert with 2 images and 1 video also
		// deletes those 3 rows.
		sb.setLength(0);

		// Crear trigger relacion images
		sb.append("CREATE TRIGGER ")
			.append("delete_records_from_tbl_alert_images")
				.append(" BEFORE DELETE ON ")
					.append("tbl_alerts")
				.append(" FOR EACH ROW")
					.append(" BEGIN")
						.append(" DELETE FROM ")
							.append("tbl_alert_images")
								.append(" WHERE ")
									.append("tbl_alert_images")
										.append(".")
											.append("id_alert")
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
			.append("delete_records_from_tbl_alert_videos")
				.append(" BEFORE DELETE ON ")
					.append("tbl_alerts")
				.append(" FOR EACH ROW")
					.append(" BEGIN")
						.append(" DELETE FROM ")
							.append("tbl_alert_videos")
								.append(" WHERE ")
									.append("tbl_alert_videos")
										.append(".")
											.append("id_alert")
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
			.append("delete_records_from_tbl_alert_locations")
				.append(" BEFORE DELETE ON ")
					.append("tbl_alerts")
				.append(" FOR EACH ROW")
					.append(" BEGIN")
						.append(" DELETE FROM ")
							.append("tbl_alert_locations")
								.append(" WHERE ")
									.append("tbl_alert_locations")
										.append(".")
											.append("id_alert")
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
	 * read must come first, while tbl_alerts still holds the old rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
		// Actualizar base de datos
		AppLogger.log("Reestableciendo version_code...");
		// An aggregate with no GROUP BY returns one row even on an empty table, with NULL as
		// min(version) in that case.
		Cursor cursor = db.query(
			"tbl_alerts",
			new String[] { "min(version)" },
			null,
			null,
			null,
			null,
			null,
			null
		);

		// Stays 0 when no cursor, no row or no alert comes back. Otherwise it is the minimum minus
		// one, e.g. a minimum of 7 stores "6".
		int version = 0;
		if (cursor != null && cursor.getCount() > 0) {
			cursor.moveToFirst();
			if (!cursor.isNull(0))
				version = cursor.getInt(0)-1;
			cursor.close();
		}

		AppLogger.log("version_code actualizado a " + version);
		// The marker is stored as a string under last_version_code_alert, so whoever reads it must
		// parse it back into an integer.
		SharedPreferences        sharedPrefs = PreferenceManager.getDefaultSharedPreferences(provider.getContext());
		SharedPreferences.Editor editor      = sharedPrefs.edit();
		editor.putString("last_version_code_alert", String.valueOf(version));
		PreferencesUtils.apply(editor);

		AppLogger.log("Ejecutar actualizacion de la base de datos...");
		StringBuilder sb = new StringBuilder();

		// Eliminar tabla alerts
		sb.append("DROP TABLE IF EXISTS ");
		// SQLite drops the three triggers declared on tbl_alerts together with the table.
		sb.append("tbl_alerts");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla images
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_alert_images")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_alert_images")
							.append(".")
								.append("delete_records_from_tbl_alert_images")
									.append(";");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla videos
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_alert_videos")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_alert_videos")
							.append(".")
								.append("delete_records_from_tbl_alert_videos")
									.append(";");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Eliminar tabla locations
		sb.append("DROP TABLE IF EXISTS ")
			.append("tbl_alert_locations")
				.append(";")
					.append("DROP TRIGGER IF EXIST ")
						.append("tbl_alert_locations")
							.append(".")
								.append("delete_records_from_tbl_alert_locations")
									.append(";");
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Rebuilds an empty schema; rows from before the upgrade are not copied back.
		onCreate(db);
	}
}
