/*
 * Shows the purchase dialog layout sliding up from the bottom, starts a BuyedTask every time the
 * screen resumes, and slides down on back.
 */
package net.bridario.core.v2.tablet;

import android.app.Activity;
import android.os.Bundle;

import net.bridario.uctl8479id4300.R;

import unnamed.BuyedTask;

public class BuyedTabletDialogActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_buyed);
		
		overridePendingTransition(R.anim.slidein_bottom_to_up, 0);
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		// Started in onResume rather than onCreate, so a new task runs each time the screen
		// returns to the foreground.
		new BuyedTask(this).start();
	}

	@Override
	public void onBackPressed() {
		finish();
		overridePendingTransition(0, R.anim.slideout_up_to_bottom);
	}
}
