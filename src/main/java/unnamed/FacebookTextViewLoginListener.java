/*
 * Callback for the Facebook login dialog started from a FacebookTextView. On success it stores the
 * session's access token and expiry in the view's preferences, then posts the wall content it was
 * built with; either error shows the Facebook error toast, and a cancel does nothing.
 */
package unnamed;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import net.bridario.core.v1.commons.customcontrols.FacebookTextView;
import net.bridario.uctl8479id4300.R;

public final class FacebookTextViewLoginListener implements DialogListener {
	final FacebookTextView view;
	private final ShareContent wallPost;
	private final String message;
	private final String link;
	private final Context context;

	public FacebookTextViewLoginListener (FacebookTextView view, ShareContent wallPost, String message, String link, Context context) {
		this.view = view;
		this.wallPost = wallPost;
		this.message = message;
		this.link = link;
		this.context = context;
	}

	@Override
	public void onComplete(Bundle values) {
		SharedPreferences prefs = FacebookTextView.getPreferences(view);
		SharedPreferences.Editor editor = prefs.edit();
		editor.putString("access_token", FacebookTextView.getFacebook(view).getAccessToken());
		editor.putLong("access_expires", FacebookTextView.getFacebook(view).getAccessExpires());
		PreferencesUtils.apply(editor);

		// The share gets the same wallPost, message, link and context captured by the constructor,
		// so the requested post goes out once login completes.
		view.shareWallPost(wallPost, message, link, context);
	}

	@Override
	public void onFacebookError(FacebookError e) {
		view.showToast(R.string.facebook_error);
		e.getMessage();
	}

	@Override
	public void onError(DialogError e) {
		view.showToast(R.string.facebook_error);
	}

	@Override
	public void onCancel() {}
}
