/*
 * Sets the title bar's text from the intent and its colour from the config. It then reuses the
 * fragment already in hostContainer or creates one from the intent's extras. onCreateDialog passes
 * dialog requests back to that fragment.
 */
package net.bridario.core.v2.ui;

import android.app.Dialog;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;

/**
 * The phone's notification list: NotificationsListTabletFragment under a title bar. Extras, handed
 * to the fragment: com.bridario.puublix2.extra.notification_filter (NotificationFilter) and
 * Categoria (title).
 */
public class NotificationsListActivity extends FragmentActivity {

	private NotificationsListTabletFragment fragment;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_host_activity);
		TextView title = (TextView) findViewById(R.id.hostTitle);
		title.setText(getIntent().getStringExtra("Categoria"));
		title.setBackgroundColor(Color.parseColor(AppConfig.getInstance(this).primaryColor));
		// After a configuration change the fragment manager has already restored the fragment
		// here, and adding another would stack a second list in the container.
		fragment = (NotificationsListTabletFragment) getSupportFragmentManager().findFragmentById(R.id.hostContainer);
		if (fragment == null) {
			fragment = new NotificationsListTabletFragment();
			fragment.setArguments(getIntent().getExtras());
			getSupportFragmentManager().beginTransaction().add(R.id.hostContainer, fragment).commit();
		}
	}

	/** Dialog 2: the progress shown while DeleteNotificationsTask deletes. */
	@Override
	protected Dialog onCreateDialog(int id) {
		// Only id 2 goes to the fragment, which onCreate has set by then; any other id falls back
		// to the platform default.
		return id == 2 ? NotificationsListTabletFragment.getProgressDialog(fragment) : super.onCreateDialog(id);
	}
}
