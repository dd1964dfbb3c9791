package unnamed;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * One place of the advertiser's map, as the positions service sends it. lat and lon are kept as
 * the service's strings; getPosition parses them.
 */
public final class MapMarker implements ClusterItem {

	public String id = "";
	public String lat = "";
	public String lon = "";
	public String title = "";
	public String description = "";
	// Nombre del color del grupo (Orange, Magenta, ...)
	public String color = "";
	public String imageUrl = "";
	public String email = "";
	public String phone = "";
	public String web = "";
	public String groupId = "";

	@Override
	public LatLng getPosition() {
		return new LatLng(Double.parseDouble(lat), Double.parseDouble(lon));
	}
}
