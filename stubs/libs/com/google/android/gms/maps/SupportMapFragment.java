/*
 * Stand-in for Google Play services' SupportMapFragment (support-v4 flavour, with the old synchronous getMap()): a
 * plain fragment holding one stand-in GoogleMap (see GoogleMap).
 */
package com.google.android.gms.maps;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

public class SupportMapFragment extends Fragment {

    private final GoogleMap map = new GoogleMap();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return new FrameLayout(inflater.getContext());
    }

    /** Like the real one: null until the fragment's view exists. */
    public final GoogleMap getMap() {
        return getView() == null ? null : map;
    }
}
