/*
 * Opens the chat store, a single SQLite table of messages keyed by a text id, with sender,
 * recipient, type, body, timestamp and read flag all kept as text.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.bridario.core.v1.commons.components.provider.SupportProvider;

public final class ChatDbHelper extends SQLiteOpenHelper {
	// Versionado de la base de datos
	private static final int DATABASE_VERSION = 5;

	final SupportProvider provider;

	public ChatDbHelper(SupportProvider provider, Context context) {
		super(context, "puublix_" + "chat" + ".db", null, DATABASE_VERSION);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear base de datos
		AppLogger.log("Creando base de datos...");
		// timestamp and is_read are TEXT like the other columns, so sorting or comparing them
		// works on strings rather than numbers.
		StringBuilder sb = new StringBuilder();

		// Crear tabla tbl_chatMessages
		sb.append("CREATE TABLE ")
			.append("tbl_chatMessages")
				.append(" (")
					.append("_id").append(" TEXT NOT NULL PRIMARY KEY,")
					.append("fromIdUserDevice").append(" TEXT,")
					.append("toIdUserDevice").append(" TEXT,")
					.append("type").append(" TEXT,")
					.append("msg").append(" TEXT,")
					.append("timestamp").append(" TEXT,")
					.append("is_read").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		AppLogger.log("Base de datos creada correctamente.");
	}

	/**
	 * Empty, so raising DATABASE_VERSION only records the new number and keeps the existing table
	 * and rows.
	 */
	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
