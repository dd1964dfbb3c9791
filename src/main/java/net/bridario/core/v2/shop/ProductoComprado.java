package net.bridario.core.v2.shop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import unnamed.ProductsCarritoContract;
import unnamed.AppLogger;

/**
 * Cart line item that keeps its own Context and replaces every persistence method of the base
 * class. Instances sort by mId.
 */
public class ProductoComprado extends ProductoCompradoBase implements
		Comparable<ProductoComprado> {

	/**
	 * The setContext override below stores the context only in this field, so every method in this
	 * class reads this one and not the base class's field.
	 */
	private Context mContext;
	
	@Override
	public void setContext(Context context) {
		mContext = context;
	}
	
	/**
	 * Actualiza los datos actuales Producto en la base de datos.<br>
	 * @return
	 * Retorna <b>true</b> si se actualizó algún registro; de lo contrario, retorna <b>false</b>.
	 */
	@Override
	public boolean update() {
		boolean success = false;
		
		if (mContext == null) {
			throw new IllegalStateException("Antes de invocar al metodo " +
					"debe asociar un contexto a la instancia de Producto a traves " +
					"del metodo setContext(Context)");
		}
		
		ContentResolver cr= mContext.getContentResolver();
		// The row is addressed by mId appended to the URI, for example id 7 gives CONTENT_URI/7.
		// That is why selection and selection args are null.
		Uri newUri = ContentUris.withAppendedId(ProductsCarritoContract.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
		
		ContentValues cv = new ContentValues();
		cv.put("quantity", String.valueOf(getQuantity())); 
		cv.put("title", getmNombre());
		cv.put("sku", getmSku());
		cv.put("description", getmDescripcion());
		cv.put("price", getmPrecio());
		cv.put("saleprice", getmPrecioOferta());
		cv.put("stock", String.valueOf(getmStock()));
		cv.put("link", getLink_img());
		cv.put("option_selected", getmOption());
		
		// The provider returns the number of rows changed. If no row has this id it returns 0,
		// which yields false.
		int rows = cr.update(newUri, cv, null, null);
		AppLogger.log("Registro actualizado: " + (rows > 0));
		success = rows > 0;
		
		return success;
	}
	
	/**
	 * Verifica si ya existe el producto en el carrito actual.
	 * 
	 * @return
	 * Retorna <b>true</b> si existe el producto en el carrito; de lo contrario, retorna
	 * <b>false</b>.
	 */
	@Override
	public boolean alreadyExist() {
		boolean existe = false;
		if (mContext == null) {
			throw new IllegalStateException("Antes de invocar al metodo " +
					"debe asociar un contexto a la instancia de Producto a traves " +
					"del metodo setContext(Context)");
		}
		
		String[] columns = new String[] { "_id" };
		Uri newUri = ContentUris.withAppendedId(ProductsCarritoContract.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
		
		Cursor cursor = mContext.getContentResolver().query(newUri,
				columns, null, null, null);
		
		// The URI names a single id, so any row in the cursor means this mId is already in the
		// cart.
		existe = cursor != null && cursor.getCount() > 0;
		
		if (cursor != null)
			cursor.close();
		
		return existe;
	}
	
	/**
	 * Elimina un Producto del carrito de compras; dicho producto debe de estar referenciado de alguna manera
	 * por la instancia del Producto para poder realizar la eliminación.
	 * 
	 * @return
	 * Retorna <b>true</b> si el Producto se pudo eliminar; de lo contrario, retorna <b>false</b>.
	 */
	@Override
	public boolean delete() {
		if (mContext == null) {
			throw new IllegalStateException("Antes de invocar al metodo " +
					"debe asociar un contexto a la instancia de Producto a traves " +
					"del metodo setContext(Context)");
		}
		
		Uri newUri = ContentUris.withAppendedId(ProductsCarritoContract.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
		
		return (mContext.getContentResolver().delete(newUri, null, null) > 0);
	}
	
	/**
	 * Guarda la instancia del Producto en el carrito de compras.<br>
	 * <b style="color: #FF0000">Importante</b>: Una referencia del contexto debe existir.
	 * <em>mContext</em> debe ser diferente de <em>null</em>.
	 * 
	 * @return
	 * El <b>id</b> asignado.
	 */
	@Override
	public long save() {
		// setContext must have been called before this, as the Javadoc states.
		ContentResolver cr = mContext.getContentResolver();
		
		ContentValues cv = new ContentValues();
		// The row key comes from mId, the same value that update, delete and alreadyExist append
		// to the URI.
		cv.put("_id", getmId());
		cv.put("quantity", getQuantity()); 
		cv.put("title", getmNombre());
		cv.put("sku", getmSku());
		cv.put("description", getmDescripcion());
		cv.put("price", getmPrecio());
		cv.put("saleprice", getmPrecioOferta());
		cv.put("stock", getmStock());
		cv.put("link", getLink_img());
		cv.put("option_selected", getmOption());
		
		Uri uri = cr.insert(ProductsCarritoContract.CONTENT_URI, cv);
		// The new id is the last path segment of the returned URI, for example CONTENT_URI/12
		// gives 12.
		long id = Long.parseLong(uri.getLastPathSegment());
		
		AppLogger.log("Registro insertado en la tabla tbl_ProductosComprados con id " + id);
		return id;
	}

	@Override
	public int compareTo(ProductoComprado another) {
		// Orders by mId ascending, for example ids 3 and 8 give -5, so 3 sorts first. Both
		// branches of the ternary return the same value.
		Integer id = Integer.valueOf(getmId()) - Integer.valueOf(another.getmId());
		return (id != 0) ? id : 0;
	}

	@Override
	public String toString() {
		// mNombre must be non-null here.
		return getmNombre().toLowerCase();
	}
	
}
