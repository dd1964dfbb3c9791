/*
 * Callback for a Facebook share dialog opened from a FacebookButton. A result bundle carrying
 * post_id counts as published: a confirmation toast appears and, unless the message is empty, a
 * FacebookWallTask starts with that message, network code FB and the stored context.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import net.bridario.core.v1.commons.customcontrols.FacebookButton;
import net.bridario.uctl8479id4300.R;

public final class FacebookShareListener implements DialogListener {
	final FacebookButton button;
	private final Context context;
	private final String message;

	public FacebookShareListener(FacebookButton button, String message, Context context) {
		this.button = button;
		this.message = message;
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		final String postId = values.getString("post_id");
		// A completed dialog without post_id shows no toast and starts no task.
		if (postId != null) {
			button.showToast(R.string.facebook_confirm_publish);

			if (!message.equals("")) {
				FacebookWallTask wallTask = new FacebookWallTask();
				wallTask.setMessage(message);
				wallTask.setNetwork("FB");
				wallTask.setContext(context);
				wallTask.execute();
			}
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		button.showToast(R.string.facebook_error);
	}

	@Override
	public void onError(DialogError e) {
		button.showToast(R.string.facebook_error);
	}

	@Override
	public void onCancel() {}
}
