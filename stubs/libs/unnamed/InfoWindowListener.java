/*
 * Stand-in for android-maps-utils' ClusterManager.OnClusterInfoWindowClickListener: a tap on a cluster's info window.
 * The app's implementers declare no method, so by default the tap does nothing.
 */
package unnamed;

public interface InfoWindowListener {
    default void onClusterInfoWindowClick(Cluster cluster) {}
}
