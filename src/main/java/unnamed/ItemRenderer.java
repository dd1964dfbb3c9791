package unnamed;

import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.uctl8479id4300.R;

/**
 * Phone map renderer: a place is a default pin in its group's colour with its title; a cluster
 * is titled with the number of places in it.
 */
public final class ItemRenderer extends DefaultClusterRenderer<MapMarker> {

	final MapsActivity activity;

	public ItemRenderer(MapsActivity activity) {
		super(activity, activity.map, MapsActivity.getClusterManager(activity));
		this.activity = activity;
	}

	@Override
	protected final void onBeforeClusterItemRendered(MapMarker item, MarkerOptions markerOptions) {
		markerOptions.icon(BitmapDescriptorFactory.defaultMarker(MapsActivity.getHueForColor(item.color)));
		markerOptions.title(item.title);
	}

	@Override
	protected final void onBeforeClusterRendered(Cluster<MapMarker> cluster, MarkerOptions markerOptions) {
		markerOptions.title(cluster.getSize() + activity.getString(R.string._lugares_encontrados));
	}
}
