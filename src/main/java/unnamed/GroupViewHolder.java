package unnamed;

import android.widget.TextView;

/**
 * Tag of a group row of the tablet map: the row's position in the group list, its label and
 * whether the group's markers are shown.
 */
public final class GroupViewHolder {

	public boolean selected;
	public TextView label;
	public Integer position;
}
