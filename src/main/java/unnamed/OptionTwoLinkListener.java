/*
 * Opens the URL held in the clicked option-two view's tag with an ACTION_VIEW intent, started from
 * the task's activity.
 */
package unnamed;

import android.content.Intent;
import android.net.Uri;
import android.view.View;

final class OptionTwoLinkListener implements View.OnClickListener {
	final BookingLoadTask task;

	OptionTwoLinkListener(BookingLoadTask task) {
		this.task = task;
	}

	public final void onClick(View v) {
		String url = (String)v.getTag();
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		this.task.activity.startActivity(intent);
	}
}
