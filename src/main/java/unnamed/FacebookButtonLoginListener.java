/*
 * Callback for the Facebook login dialog started from a FacebookButton. On success it stores the
 * session's access token and expiry in the button's preferences, then posts the wall content it
 * was built with; either error shows the Facebook error toast, and a cancel does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import net.bridario.core.v1.commons.customcontrols.FacebookButton;
import net.bridario.uctl8479id4300.R;

public final class FacebookButtonLoginListener implements DialogListener {
	final FacebookButton button;
	private final ShareContent wallPost;
	private final String message;
	private final String link;
	private final Context context;

	public FacebookButtonLoginListener (FacebookButton button, ShareContent wallPost, String message, String link, Context context) {
		this.button = button;
		this.wallPost = wallPost;
		this.message = message;
		this.link = link;
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		SharedPreferences prefs = FacebookButton.getPreferences(button);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", FacebookButton.getFacebook(button).getAccessToken());
		editor.putLong("access_expires", FacebookButton.getFacebook(button).getAccessExpires());
		PreferencesUtils.apply(editor);

		// The share gets the same wallPost, message, link and context captured by the constructor,
		// so the requested post goes out once login completes.
		button.shareWallPost(wallPost, message, link, context);
	}

	@Override
	public void onFacebookError(FacebookError e) {
		button.showToast(R.string.facebook_error);
		e.getMessage();
	}

	@Override
	public void onError(DialogError e) {
		button.showToast(R.string.facebook_error);
	}

	@Override
	public void onCancel() {}
}
