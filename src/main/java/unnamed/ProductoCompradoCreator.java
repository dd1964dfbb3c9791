package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import net.bridario.core.v2.shop.ProductoCompradoBase;

/**
 * ProductoCompradoBase.CREATOR: rebuilds a cart line from a Parcel (without its Context).
 */
public final class ProductoCompradoCreator implements Parcelable.Creator<ProductoCompradoBase> {
	@Override
	public ProductoCompradoBase createFromParcel(Parcel in) {
		return new ProductoCompradoBase(in);
	}

	@Override
	public ProductoCompradoBase[] newArray(int size) {
		return new ProductoCompradoBase[size];
	}
}
