package unnamed;

import android.content.Intent;
import android.view.View;

import net.bridario.core.v2.tablet.MapInfoMarkTabletDialogActivity;
import net.bridario.core.v2.tablet.fragments.MapTabletFragment;

/**
 * Image of the tablet map's place panel: opens the place's detail dialog, where the image is shown
 * large and the place can be called, visited on the web or e-mailed.
 */
public final class ImageClickListener implements View.OnClickListener {

	final MapTabletFragment fragment;
	final MapMarker marker;

	public ImageClickListener(MapTabletFragment fragment, MapMarker marker) {
		this.fragment = fragment;
		this.marker = marker;
	}

	@Override
	public final void onClick(View v) {
		if (!fragment.isAdded())
			return;
		Intent intent = new Intent(fragment.getActivity(), MapInfoMarkTabletDialogActivity.class);
		intent.putExtra("latitud", marker.lat);
		intent.putExtra("longitud", marker.lon);
		intent.putExtra("telefono", marker.phone);
		intent.putExtra("web", marker.web);
		intent.putExtra("email", marker.email);
		intent.putExtra("color", marker.color);
		intent.putExtra("image", marker.imageUrl);
		intent.putExtra("title", marker.title);
		intent.putExtra("desc", marker.description);
		fragment.startActivity(intent);
	}
}
