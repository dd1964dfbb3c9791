/*
 * Parcelable creator that rebuilds each NotificationBase through its (Parcel, null) constructor
 * and allocates NotificationBase arrays of the requested size.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import net.bridario.core.v1.commons.model.NotificationBase;

public final class NotificationBaseCreator implements Parcelable.Creator {
	@Override
	public Object createFromParcel(Parcel source) {
		return new NotificationBase(source, null);
	}

	@Override
	public Object[] newArray(int size) {
		return new NotificationBase[size];
	}
}
