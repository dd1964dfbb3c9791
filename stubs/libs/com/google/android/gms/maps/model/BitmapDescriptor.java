/* Stand-in for Google Play services' BitmapDescriptor: a default pin of a hue, or a bitmap (see BitmapDescriptorFactory). */
package com.google.android.gms.maps.model;

import android.graphics.Bitmap;

public final class BitmapDescriptor {

    /** The default pin's hue; NaN for a bitmap icon. */
    public final float hue;
    /** The icon's bitmap; null for a default pin. */
    public final Bitmap bitmap;

    BitmapDescriptor(float hue, Bitmap bitmap) {
        this.hue = hue;
        this.bitmap = bitmap;
    }
}
