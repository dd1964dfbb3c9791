package net.bridario.core.v2.shop;

import android.content.ContentResolver;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import unnamed.ProductsCarritoContract;
import unnamed.AppLogger;
import unnamed.ProductoCompradoCreator;

/**
 * Parcelable cart product that is persisted through a ContentResolver. The row is keyed by mId
 * appended to the carrito contract URI, and setContext must be called before update, alreadyExist,
 * delete or save.
 */
public class ProductoCompradoBase implements Parcelable {

	private int mId;
	private String mNombre;
	private String mSku;
	private String mDescripcion;
	private float mPrecio;
	private float mPrecioOferta;
	private int mStock;
	private String link_img;
	/**
	 * The context is not written to the Parcel. A copy rebuilt from a Parcel has no context until
	 * setContext is called again, and until then update, alreadyExist and delete throw
	 * IllegalStateException.
	 */
	private Context mContext;
	
	/**
	 * Cantidad seleccionada por el comprador del Producto.
	 */
	private int quantity;
	private String mOption;
	
	public int getmId() {
		return mId;
	}
	public void setmId(int mId) {
		this.mId = mId;
	}
	public int getQuantity() {
		return quantity;
	}
	
	public String getmSku() {
		return mSku;
	}
	public void setmSku(String mSku) {
		this.mSku = mSku;
	}
	public float getmPrecioOferta() {
		return mPrecioOferta;
	}
	public void setmPrecioOferta(float mPrecioOferta) {
		this.mPrecioOferta = mPrecioOferta;
	}
	public void setQuantity(int quantity) {
		this.quantity = quantity;
	}
	public String getmNombre() {
		return mNombre;
	}
	public void setmNombre(String mNombre) {
		this.mNombre = mNombre;
	}
	public String getmDescripcion() {
		return mDescripcion;
	}
	public void setmDescripcion(String mDescripcion) {
		this.mDescripcion = mDescripcion;
	}
	public float getmPrecio() {
		return mPrecio;
	}
	public void setmPrecio(float mPrecio) {
		this.mPrecio = mPrecio;
	}
	public int getmStock() {
		return mStock;
	}
	public void setmStock(int mStock) {
		this.mStock = mStock;
	}

	public String getLink_img() {
		return link_img;
	}
	public void setLink_img(String link_img) {
		this.link_img = link_img;
	}
	public void setContext(Context context) {
		mContext = context;
	}

	public String getmOption() {
		return mOption;
	}

	public void setmOption(String mOption) {
		this.mOption = mOption;
	}
	
	/**
	 * Actualiza los datos actuales Producto en la base de datos.<br>
	 * @return
	 * Retorna <b>true</b> si se actualizó algún registro; de lo contrario, retorna <b>false</b>.
	 */
	public boolean update() {
		boolean success = false;
		
		if (mContext == null) {
			throw new IllegalStateException("Antes de invocar al metodo " +
					"debe asociar un contexto a la instancia de Producto a traves " +
					"del metodo setContext(Context)");
		}
		
		ContentResolver cr= mContext.getContentResolver();
		// The int id is widened to long through its decimal string, for example 42 becomes 42L and
		// gives CONTENT_URI/42.
		Uri newUri = ContentUris.withAppendedId(ProductsCarritoContract.CONTENT_URI,
				Long.parseLong(String.valueOf(getmId())));
		
		ContentValues cv = new ContentValues();
		cv.put("quantity", getQuantity()); 
		cv.put("title", getmNombre());
		cv.put("sku", getmSku());
		cv.put("description", getmDescripcion());
		cv.put("price", getmPrecio());
		cv.put("saleprice", getmPrecioOferta());
		cv.put("stock", getmStock());
		cv.put("link", getLink_img());
		cv.put("option_selected", getmOption());
		
		// Zero rows changed, meaning no row with this id, gives false.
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
		
		// The URI names a single id, so a count above zero means the row is present.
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
	public long save() {
		// setContext must have been called before this, as the Javadoc states.
		ContentResolver cr = mContext.getContentResolver();
		
		ContentValues cv = new ContentValues();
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
		// The assigned id is taken from the returned URI's last segment, for example CONTENT_URI/5
		// gives 5.
		long id = Long.parseLong(uri.getLastPathSegment());
		
		AppLogger.log("Registro insertado en la tabla tbl_Productos con id " + id);
		return id;
	}
	
	public ProductoCompradoBase() {}
	
	public ProductoCompradoBase(Parcel in) {
		readFromParcel(in);
	}
	
	/**
	 * Android looks up a public static field named CREATOR to rebuild instances, so it must keep
	 * this name and modifiers.
	 */
	public static final Parcelable.Creator<ProductoCompradoBase> CREATOR = new ProductoCompradoCreator();
	
	@Override
	public int describeContents() {
		// No field is a file descriptor, so no content flags are reported.
		return 0;
	}
	
	/**
	 * The read order must match writeToParcel exactly: int id, int quantity, three strings, two
	 * floats, int stock, then two strings. Moving one read shifts every field after it.
	 */
	private void readFromParcel(Parcel in) {
		mId = in.readInt();
		quantity = in.readInt();
		mNombre = in.readString();
		mSku = in.readString();
		mDescripcion = in.readString();
		mPrecio = in.readFloat();
		mPrecioOferta = in.readFloat();
		mStock = in.readInt();
		link_img = in.readString();
		mOption = in.readString();
		
	}

	/**
	 * Any change here must be mirrored in readFromParcel. mContext is deliberately not written.
	 */
	@Override
	public void writeToParcel(Parcel out, int flags) {
		
		// Enviar el orden de las variables definido
		out.writeInt(mId);
		out.writeInt(quantity);
		out.writeString(mNombre);
		out.writeString(mSku);
		out.writeString(mDescripcion);
		out.writeFloat(mPrecio);
		out.writeFloat(mPrecioOferta);
		out.writeInt(mStock);
		out.writeString(link_img);
		out.writeString(mOption);
		
	}

	@Override
	public String toString() {
		return "ProductoCompradoBase [mId=" + mId + ", mNombre=" + mNombre
				+ ", mSku=" + mSku + ", mDescripcion=" + mDescripcion
				+ ", mPrecio=" + mPrecio + ", mPrecioOferta=" + mPrecioOferta
				+ ", mStock=" + mStock + ", link_img=" + link_img
				+ ", quantity=" + quantity + ", mOption=" + mOption + "]";
	}
}
