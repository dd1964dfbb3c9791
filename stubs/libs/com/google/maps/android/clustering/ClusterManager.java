/*
 * Stand-in for android-maps-utils' ClusterManager (0.4.x, when it still was the map's OnCameraChangeListener). It
 * keeps the items, groups them with the library's distance rule (items within 100 dp of a cluster's first item at the
 * camera's whole zoom level join it), hands the clusters to its renderer and routes the map's marker and info-window
 * taps to the item and cluster listeners.
 */
package com.google.maps.android.clustering;

import android.content.Context;

import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

public class ClusterManager<T extends ClusterItem>
        implements GoogleMap.OnCameraChangeListener, GoogleMap.OnMarkerClickListener, GoogleMap.OnInfoWindowClickListener {

    private final GoogleMap map;
    private final List<T> items = new ArrayList<T>();
    private DefaultClusterRenderer<T> renderer;
    private OnClusterItemClickListener<T> itemClickListener;
    private OnClusterItemInfoWindowClickListener<T> itemInfoWindowClickListener;
    private OnClusterClickListener<T> clusterClickListener;
    private OnClusterInfoWindowClickListener<T> clusterInfoWindowListener;
    private Float clusteredZoom;

    public ClusterManager(Context context, GoogleMap map) {
        this.map = map;
        this.renderer = new DefaultClusterRenderer<T>(context, map, this);
    }

    public void setRenderer(DefaultClusterRenderer<T> renderer) {
        this.renderer.onRemove();
        this.renderer = renderer;
        renderer.onAdd();
        cluster();
    }

    public void setOnClusterItemClickListener(OnClusterItemClickListener<T> listener) {
        itemClickListener = listener;
    }

    public void setOnClusterItemInfoWindowClickListener(OnClusterItemInfoWindowClickListener<T> listener) {
        itemInfoWindowClickListener = listener;
    }

    public void setOnClusterClickListener(OnClusterClickListener<T> listener) {
        clusterClickListener = listener;
    }

    public void setOnClusterInfoWindowClickListener(OnClusterInfoWindowClickListener<T> listener) {
        clusterInfoWindowListener = listener;
    }

    public void addItem(T item) {
        items.add(item);
    }

    public void clearItems() {
        items.clear();
    }

    /** Groups the items at the camera's zoom and redraws them. */
    public void cluster() {
        float zoom = map.getCameraPosition().zoom;
        double span = 100.0 / Math.pow(2, (int) zoom) / 256.0 / 2.0;
        Set<Cluster<T>> clusters = new LinkedHashSet<Cluster<T>>();
        List<T> left = new ArrayList<T>(items);
        while (!left.isEmpty()) {
            T first = left.get(0);
            double[] p = project(first.getPosition());
            ItemCluster<T> cluster = new ItemCluster<T>(first.getPosition());
            for (T item : new ArrayList<T>(left)) {
                double[] q = project(item.getPosition());
                if (Math.abs(q[0] - p[0]) <= span && Math.abs(q[1] - p[1]) <= span) {
                    cluster.items.add(item);
                    left.remove(item);
                }
            }
            clusters.add(cluster);
        }
        clusteredZoom = zoom;
        renderer.onClustersChanged(clusters);
    }

    @Override
    public void onCameraChange(CameraPosition position) {
        if (clusteredZoom == null || clusteredZoom != position.zoom) cluster();
    }

    @Override
    public boolean onMarkerClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null) return itemClickListener != null && itemClickListener.onClusterItemClick(item);
        Cluster<T> cluster = renderer.getCluster(marker);
        return cluster != null && clusterClickListener != null && clusterClickListener.onClusterClick(cluster);
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        T item = renderer.getClusterItem(marker);
        if (item != null && itemInfoWindowClickListener != null) itemInfoWindowClickListener.onClusterItemInfoWindowClick(item);
        Cluster<T> cluster = renderer.getCluster(marker);
        if (cluster != null && clusterInfoWindowListener != null) {
            clusterInfoWindowListener.onClusterInfoWindowClick(cluster);
        }
    }

    /** Spherical Mercator on a world of width 1. */
    private static double[] project(LatLng point) {
        double sin = Math.sin(Math.toRadians(point.latitude));
        return new double[] {point.longitude / 360.0 + 0.5, 0.5 * Math.log((1 + sin) / (1 - sin)) / -(2 * Math.PI) + 0.5};
    }

    private static final class ItemCluster<T extends ClusterItem> implements Cluster<T> {
        private final LatLng position;
        private final List<T> items = new ArrayList<T>();

        ItemCluster(LatLng position) {
            this.position = position;
        }

        @Override
        public LatLng getPosition() {
            return position;
        }

        @Override
        public Collection<T> getItems() {
            return items;
        }

        @Override
        public int getSize() {
            return items.size();
        }
    }

    /*
     * Stand-in for android-maps-utils' ClusterManager.OnClusterClickListener: a tap on a cluster's marker. The app's
     * implementers declare no method, so the default keeps the library's behaviour (the map opens the info window).
     */
    public interface OnClusterClickListener<T extends ClusterItem> {
        default boolean onClusterClick(Cluster<T> cluster) {
            return false;
        }
    }

    /*
     * Stand-in for android-maps-utils' ClusterManager.OnClusterInfoWindowClickListener: a tap on a cluster's info
     * window. The app's implementers declare no method, so by default the tap does nothing.
     */
    public interface OnClusterInfoWindowClickListener<T extends ClusterItem> {
        default void onClusterInfoWindowClick(Cluster<T> cluster) {}
    }

    /* Stand-in for android-maps-utils' ClusterManager.OnClusterItemClickListener: a tap on a single item's marker. */
    public interface OnClusterItemClickListener<T extends ClusterItem> {
        /** True when the tap is handled; false lets the map open the marker's info window. */
        boolean onClusterItemClick(T item);
    }

    /*
     * Stand-in for android-maps-utils' ClusterManager.OnClusterItemInfoWindowClickListener: a tap on an item's info
     * window.
     */
    public interface OnClusterItemInfoWindowClickListener<T extends ClusterItem> {
        void onClusterItemInfoWindowClick(T item);
    }
}
