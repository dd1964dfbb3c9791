package net.bridario.core.v2.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.preference.PreferenceManager;

/**
 * Opened by the booking push notification (GcmIntentService). A logged-in user goes on to the
 * booking screen; anyone else to the app's start, where the login is.
 */
public class BookingLoginActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		Intent next = new Intent();
		if (PreferenceManager.getDefaultSharedPreferences(this).getBoolean("is_user_logged", false)) {
			next.setClass(this, UserBookingActivity.class);
		} else {
			next.setClass(this, SplashActivity.class);
		}
		startActivity(next);
		finish();
	}
}
