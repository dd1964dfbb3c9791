/* Stand-in for android-maps-utils' ClusterItem: an item the ClusterManager places. */
package unnamed;

import com.google.android.gms.maps.model.LatLng;

public interface ClusterItem {
    LatLng getPosition();
}
