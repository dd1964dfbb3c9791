/*
 * Callback for a Facebook share dialog opened from a FacebookTextView. A result with post_id shows
 * the confirmation toast, starts a FacebookShareTask for the message and, when the link is not
 * empty, a FacebookWallTask that receives the link as its message; both tasks use network code FB.
 */
package unnamed;

import android.content.Context;
import android.os.Bundle;

import com.facebook.android.DialogError;
import com.facebook.android.Facebook.DialogListener;
import com.facebook.android.FacebookError;

import net.bridario.core.v1.commons.customcontrols.FacebookTextView;
import net.bridario.uctl8479id4300.R;

public final class FacebookTextViewShareListener implements DialogListener {
	final FacebookTextView view;
	private final Context context;
	private final String message;
	private final String link;

	public FacebookTextViewShareListener(FacebookTextView view, Context context, String message, String link) {
		this.view = view;
		this.context = context;
		this.message = message;
		this.link = link;
	}

	@Override
	public void onComplete(Bundle values) {
		final String postId = values.getString("post_id");

		// Without post_id neither task runs and no toast appears.
		if (postId != null) {
			view.showToast(R.string.facebook_confirm_publish);

			FacebookShareTask shareTask = new FacebookShareTask();
			shareTask.setContext(context);
			shareTask.setNetwork("FB");
			shareTask.setMessage(message);
			shareTask.execute();

			// An empty link skips only the wall task; the share task has already started by this
			// point.
			if (!link.equals("")) {
				FacebookWallTask wallTask = new FacebookWallTask();
				wallTask.setMessage(link);
				wallTask.setNetwork("FB");
				wallTask.setContext(context);
				wallTask.execute();
			}
		}
	}

	@Override
	public void onFacebookError(FacebookError e) {
		view.showToast(R.string.facebook_error);
	}

	@Override
	public void onError(DialogError e) {
		view.showToast(R.string.facebook_error);
	}

	@Override
	public void onCancel() {}
}
