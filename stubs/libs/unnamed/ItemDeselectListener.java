/* Stand-in for android-maps-utils' ClusterManager.OnClusterItemInfoWindowClickListener: a tap on an item's info window. */
package unnamed;

public interface ItemDeselectListener<T extends ClusterItem> {
    void onItemDeselected(T item);
}
