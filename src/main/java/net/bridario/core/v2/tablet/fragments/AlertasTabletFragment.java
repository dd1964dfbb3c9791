/*
 * Lists stored alerts through a cursor adapter built by AlertasActivity, with an empty view shown
 * when the cursor has no rows. Each resume runs the query again and records this fragment's tag in
 * ItemCounter.currentFragmentTag; the cursor is released when the view is destroyed.
 */
package net.bridario.core.v2.tablet.fragments;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleCursorAdapter;

import net.bridario.core.v2.ui.AlertasActivity;
import net.bridario.uctl8479id4300.R;

import unnamed.ItemCounter;

/**
 * Tablet geopromos (menu row 90002): the alerts stored in AlertProvider, new ones first.
 * Arguments: "id_fragment" (the fragment's tag), "Categoria" (title, set by the activity).
 */
public class AlertasTabletFragment extends Fragment {

	private SimpleCursorAdapter adapter;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View rootView = inflater.inflate(R.layout.alertas_tablet_fragment, container, false);
		adapter = AlertasActivity.newAdapter(getActivity());
		ListView list = (ListView) rootView.findViewById(R.id.listAlerts);
		list.setEmptyView(rootView.findViewById(R.id.emptyAlerts));
		list.setAdapter(adapter);
		return rootView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Requires arguments with "id_fragment"; without arguments getArguments() is null and this
		// throws.
		ItemCounter.currentFragmentTag = getArguments().getString("id_fragment");
		adapter.changeCursor(AlertasActivity.queryAlerts(getActivity()));
	}

	@Override
	public void onDestroyView() {
		// changeCursor closes the previous cursor, so passing null here frees the query before the
		// list goes.
		adapter.changeCursor(null);
		super.onDestroyView();
	}
}
