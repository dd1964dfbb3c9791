package unnamed;

import android.graphics.Color;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

import net.bridario.core.v2.ui.MapsActivity;
import net.bridario.uctl8479id4300.R;

/**
 * Group list of the tablet map. Every group starts selected (bold), as the map starts showing all
 * the markers; MapTabletFragment.onItemClick toggles a row through its GroupViewHolder. Each
 * position keeps its own row, so a row's state survives scrolling.
 */
public final class GroupListAdapter extends BaseAdapter {

	private final FragmentActivity activity;
	private final ArrayList<MapGroup> groups;
	private final ArrayList<View> rows = new ArrayList<View>();

	public GroupListAdapter(FragmentActivity activity, ArrayList<MapGroup> groups) {
		this.activity = activity;
		this.groups = groups;
	}

	@Override
	public int getCount() {
		return groups.size();
	}

	@Override
	public MapGroup getItem(int position) {
		return groups.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		while (rows.size() <= position) {
			int index = rows.size();
			View row = activity.getLayoutInflater().inflate(R.layout.map_group_row, parent, false);
			GroupViewHolder holder = new GroupViewHolder();
			holder.position = index;
			holder.selected = true;
			holder.label = (TextView) row.findViewById(R.id.label);
			holder.label.setTextSize(15.0F);
			holder.label.setTypeface(AppConfig.getBoldTypeface(activity));
			row.setTag(holder);
			rows.add(row);
		}
		MapGroup group = groups.get(position);
		TextView label = ((GroupViewHolder) rows.get(position).getTag()).label;
		label.setText(group.title);
		String hex = MapsActivity.getColorHex(group.color);
		if (hex.length() != 0)
			label.setTextColor(Color.parseColor(hex));
		return rows.get(position);
	}
}
