/*
 * Stand-in for android-maps-utils' ClusterManager.OnClusterClickListener: a tap on a cluster's marker. The app's
 * implementers declare no method, so the default keeps the library's behaviour (the map opens the info window).
 */
package unnamed;

public interface CameraChangeListener {
    default boolean onClusterClick(Cluster cluster) {
        return false;
    }
}
