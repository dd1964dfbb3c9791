/*
 * Forwards any broadcast it receives to the fragment's onActivityResult, as though an activity had
 * returned RESULT_OK with request code 1 and the broadcast intent as its data.
 */
package unnamed;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import net.bridario.core.v2.tablet.fragments.NotificationsListTabletFragment;

/**
 * Receptor que entrega el intent recibido a onActivityResult del fragmento
 */
public final class ActivityResultReceiver extends BroadcastReceiver {
	
	final NotificationsListTabletFragment fragment;
	
	public ActivityResultReceiver(NotificationsListTabletFragment fragment) {
		
		this.fragment = fragment;
	}
	
	@Override
	public final void onReceive(Context context, Intent intent) {
		
		// The intent is passed on as received, and the context argument is not used.
		fragment.onActivityResult(1, 
				Activity.RESULT_OK, 
				intent);
	}
}
