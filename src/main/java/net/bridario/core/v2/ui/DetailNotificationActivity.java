/*
 * Hosts a notification's detail under a title bar. It reads the parcelable notification from the
 * intent and shows its category's name in the primary colour, or a blank title when the config has
 * no such category. Only on first creation, it adds the fragment built by newDetail, passing the
 * notification on as an argument. A subclass changes the kind of fragment by overriding newDetail.
 * Results with request code 1 are also relayed to the detail fragment's static handler.
 */
package net.bridario.core.v2.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import net.bridario.core.v1.commons.model.NotificationBase;
import net.bridario.core.v2.tablet.fragments.DetailNotificationActivityTabletFragment;
import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.CategoryInfo;

/**
 * The phone's notification detail (from a list or a status-bar notification, extra
 * com.bridario.puublix2.extra.notification): the detail fragment under the category's title.
 */
public class DetailNotificationActivity extends FragmentActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.notifications_host_activity);
		NotificationBase notification = getIntent().getParcelableExtra("com.bridario.puublix2.extra.notification");
		CategoryInfo category = AppConfig.getInstance(this).categories.get(notification.getCategory());
		TextView title = (TextView) findViewById(R.id.hostTitle);
		title.setText(category == null ? "" : category.name);
		title.setBackgroundColor(Color.parseColor(AppConfig.getInstance(this).primaryColor));
		// After a recreate, the fragment manager restores the fragment added earlier, so adding
		// again would stack a second copy.
		if (savedInstanceState == null) {
			DetailNotificationActivityTabletFragment detail = newDetail();
			Bundle args = new Bundle();
			args.putParcelable("com.bridario.puublix2.extra.notification", notification);
			detail.setArguments(args);
			getSupportFragmentManager().beginTransaction().add(R.id.hostContainer, detail).commit();
		}
	}

	/**
	 * Hook for subclasses; it is package-private, so overrides must live in this package.
	 */
	DetailNotificationActivityTabletFragment newDetail() {
		return new DetailNotificationActivityTabletFragment();
	}

	/** Request code 1 is the Facebook login of the detail's share control. */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super runs first so the FragmentActivity can route results to its fragments; code 1 is
		// relayed again through the static method.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == 1)
			DetailNotificationActivityTabletFragment.relayActivityResult(requestCode, resultCode, data);
	}
}
