package net.bridario.core.v2.tablet.fragments;

import android.content.Intent;
import android.view.View;

import com.facebook.android.Facebook;

import net.bridario.core.v1.commons.customcontrols.FacebookTextView;
import net.bridario.uctl8479id4300.R;

import unnamed.FacebookWallPoster;

/**
 * The detail of a loyalty category's notification: its Facebook control is the text that also
 * reports the share (points for the user).
 */
public class DetailFidelizacionNotificationTabletFragment extends DetailNotificationActivityTabletFragment {

	/**
	 * The host's onActivityResult for request code 1, when the detail in front is a loyalty one
	 * (else it throws, and the host hands the result to DetailNotificationActivityTabletFragment).
	 */
	public static void relayActivityResult(int requestCode, int resultCode, Intent data) {
		((DetailFidelizacionNotificationTabletFragment) shown).facebook().authorizeCallback(requestCode, resultCode, data);
	}

	@Override
	FacebookWallPoster initFacebookControl(View root) {
		FacebookTextView text = (FacebookTextView) root.findViewById(R.id.facebookTextView);
		text.init(getActivity(), 1);
		return text;
	}

	@Override
	Facebook facebook() {
		return ((FacebookTextView) facebookControl).getFacebookInstance();
	}
}
