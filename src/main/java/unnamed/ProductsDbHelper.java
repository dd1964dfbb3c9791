/*
 * Opens the products SQLite store and creates five independent tables: two with identical product
 * columns keyed by a text id, a third with the same columns minus id_category, and two small
 * id-and-name lists whose rows get autoincrement integer keys. No triggers or links between tables
 * are created, and onUpgrade is empty, so raising DATABASE_VERSION only records the new number and
 * keeps existing tables and rows.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.bridario.core.v1.commons.components.provider.ProductosProvider;

public final class ProductsDbHelper extends SQLiteOpenHelper {
	// Versionado de la base de datos
	private static final int DATABASE_VERSION = 5;

	final ProductosProvider provider;

	public ProductsDbHelper(ProductosProvider provider, Context context) {
		// The file name is built from fixed text here rather than asked of the provider.
		super(context, "puublix_" + "products" + ".db", null, DATABASE_VERSION);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear base de datos
		AppLogger.log("Creando base de datos...");
		// One builder is reused; setLength(0) after every execSQL clears it, otherwise the next
		// statement would be appended to the previous one.
		StringBuilder sb = new StringBuilder();

		// Crear tabla tbl_products
		sb.append("CREATE TABLE ")
			.append("tbl_products")
				.append(" (")
					.append("_id").append(" TEXT NOT NULL PRIMARY KEY,")
					.append("sku").append(" TEXT,")
					.append("title").append(" TEXT,")
					.append("description").append(" TEXT,")
					.append("price").append(" DECIMAL,")
					.append("saleprice").append(" DECIMAL,")
					.append("stock").append(" INTEGER,")
					.append("link").append(" TEXT,")
					.append("id_category").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		// tbl_products_top repeats the tbl_products columns, so the same product id may appear in
		// both tables; price and saleprice are DECIMAL, which SQLite stores with numeric affinity
		// rather than as exact decimals.
		sb.setLength(0);

		// Crear tabla tbl_products_top
		sb.append("CREATE TABLE ")
			.append("tbl_products_top")
				.append(" (")
					.append("_id").append(" TEXT NOT NULL PRIMARY KEY,")
					.append("sku").append(" TEXT,")
					.append("title").append(" TEXT,")
					.append("description").append(" TEXT,")
					.append("price").append(" DECIMAL,")
					.append("saleprice").append(" DECIMAL,")
					.append("stock").append(" INTEGER,")
					.append("link").append(" TEXT,")
					.append("id_category").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		// tbl_wish leaves out id_category but keeps the text _id primary key, so a second row with
		// the same _id is rejected unless the insert names a conflict rule.
		sb.setLength(0);

		// Crear tabla tbl_wish
		sb.append("CREATE TABLE ")
			.append("tbl_wish")
				.append(" (")
					.append("_id").append(" TEXT NOT NULL PRIMARY KEY,")
					.append("sku").append(" TEXT,")
					.append("title").append(" TEXT,")
					.append("description").append(" TEXT,")
					.append("price").append(" DECIMAL,")
					.append("saleprice").append(" DECIMAL,")
					.append("stock").append(" INTEGER,")
					.append("link").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		// Crear tabla tbl_categorias
		sb.append("CREATE TABLE ")
			.append("tbl_categorias")
				.append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_categoria").append(" TEXT,")
					.append("name").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		// In tbl_categorias and tbl_marcas the outside id sits in plain text columns id_categoria
		// and id_marca, not in the key, so duplicate ids are accepted.
		sb.setLength(0);

		// Crear tabla tbl_marcas
		sb.append("CREATE TABLE ")
			.append("tbl_marcas")
				.append(" (")
					.append("_id").append(" INTEGER PRIMARY KEY AUTOINCREMENT,")
					.append("id_marca").append(" TEXT,")
					.append("name").append(" TEXT")
				.append(");");

		// Ejecutar script
		db.execSQL(sb.toString());
		AppLogger.log(sb.toString());
		sb.setLength(0);

		AppLogger.log("Base de datos creada correctamente.");
	}

	@Override
	public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
	}
}
