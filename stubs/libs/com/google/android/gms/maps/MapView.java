/* Stand-in for Google Play services' MapView: a plain view holding one stand-in GoogleMap (see GoogleMap). */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private final GoogleMap map = new GoogleMap();

    public MapView(Context context) {
        super(context);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public final void onCreate(Bundle savedInstanceState) {}

    public final void onResume() {}

    public final void onPause() {}

    public final void onDestroy() {}

    public final GoogleMap getMap() {
        return map;
    }
}
