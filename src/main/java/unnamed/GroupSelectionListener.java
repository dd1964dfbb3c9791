package unnamed;

import android.content.DialogInterface;

import net.bridario.core.v2.ui.MapsActivity;

/**
 * Check boxes of the phone map's group dialog: keeps the selected groups, in the order they were
 * checked, until the accept button applies them.
 */
public final class GroupSelectionListener implements DialogInterface.OnMultiChoiceClickListener {

	final MapsActivity activity;

	public GroupSelectionListener(MapsActivity activity) {
		this.activity = activity;
	}

	@Override
	public final void onClick(DialogInterface dialog, int which, boolean isChecked) {
		MapGroup group = activity.groupsByName.get(activity.groupNames[which]);
		activity.checkedGroups[which] = isChecked;
		activity.selectedGroupId = group.id;
		if (isChecked) {
			MapsActivity.getCheckedPositions(activity).add(which);
			MapsActivity.getSelectedGroups(activity).add(group);
		} else {
			MapsActivity.getCheckedPositions(activity).remove(Integer.valueOf(which));
			MapsActivity.getSelectedGroups(activity).remove(group);
		}
	}
}
