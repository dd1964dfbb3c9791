/* Stand-in for android-maps-utils' ClusterManager.OnClusterItemClickListener: a tap on a single item's marker. */
package unnamed;

public interface ItemSelectListener<T extends ClusterItem> {
    /** True when the tap is handled; false lets the map open the marker's info window. */
    boolean onItemSelected(T item);
}
