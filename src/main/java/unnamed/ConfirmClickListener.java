package unnamed;

import android.content.DialogInterface;
import android.text.Html;

import com.google.maps.android.clustering.ClusterManager;

import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.uctl8479id4300.R;

/**
 * Accept button of the phone map's group dialog: shows only the chosen groups' markers.
 */
public final class ConfirmClickListener implements DialogInterface.OnClickListener {

	final MapsActivity activity;

	public ConfirmClickListener(MapsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which) {
		showSelectedGroups(activity);
	}

	/**
	 * Re-clusters the markers of the selected groups and lists the groups, each in its colour and
	 * in the order they were chosen, after the "seeing" label.
	 */
	static void showSelectedGroups(MapsActivity activity) {
		ClusterManager<MapMarker> clusterManager = MapsActivity.getClusterManager(activity);
		// None until the activity has a map (getMap() may give null): nothing to show yet
		if (clusterManager == null)
			return;
		clusterManager.clearItems();
		for (MapGroup group : MapsActivity.getSelectedGroups(activity)) {
			for (MapMarker marker : MapsActivity.getItems(activity)) {
				if (group.id.equals(marker.groupId))
					clusterManager.addItem(marker);
			}
		}
		clusterManager.cluster();

		StringBuilder names = new StringBuilder();
		for (Integer position : MapsActivity.getCheckedPositions(activity)) {
			MapGroup group = MapsActivity.getGroups(activity).get(position);
			String hex = MapsActivity.getColorHex(group.color);
			if (names.length() != 0)
				names.append(", ");
			names.append(hex.length() == 0 ? Html.escapeHtml(group.title)
					: "<font color='" + hex + "'>" + Html.escapeHtml(group.title) + "</font>");
		}
		MapsActivity.getGroupsText(activity).setText(
				Html.fromHtml(activity.getString(R.string.seeing) + " " + names));
	}
}
