/*
 * Opens a SQLite store with one table, tbl_products_carrito, that holds product fields together
 * with quantity and option_selected.
 */
package unnamed;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

import net.bridario.core.v1.commons.components.provider.ProductosCompradosProvider;

public final class ProductsCarritoDbHelper extends SQLiteOpenHelper {
	// Versionado de la base de datos
	private static final int DATABASE_VERSION = 5;

	final ProductosCompradosProvider provider;

	public ProductsCarritoDbHelper(ProductosCompradosProvider provider, Context context) {
		// The file name is built from fixed text here rather than asked of the provider.
		super(context, "puublix_" + "productscarrito" + ".db", null, DATABASE_VERSION);
		this.provider = provider;
	}

	@Override
	public void onCreate(SQLiteDatabase db) {
		// Crear base de datos
		AppLogger.log("Creando base de datos...");
		// _id is NOT NULL but is neither a primary key nor unique, so the table accepts several
		// rows with the same _id; SQLite's hidden rowid is then the only unique handle for a row.
		StringBuilder sb = new StringBuilder();

		// Crear tabla tbl_products_carrito
		sb.append("CREATE TABLE ")
			.append("tbl_products_carrito")
				.append(" (")
					.append("_id").append(" TEXT NOT NULL,")
					.append("quantity").append(" INTEGER,")
					.append("sku").append(" TEXT,")
					.append("title").append(" TEXT,")
					.append("description").append(" TEXT,")
					.append("price").append(" DECIMAL,")
					.append("saleprice").append(" DECIMAL,")
					.append("stock").append(" INTEGER,")
					.append("link").append(" TEXT,")
					.append("option_selected").append(" TEXT")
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
