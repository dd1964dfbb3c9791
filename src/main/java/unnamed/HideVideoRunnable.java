/*
 * Hides the activity's video view when run, making it invisible while it keeps its space in the
 * layout.
 */
package unnamed;

import android.view.View;

import net.bridario.core.v2.ui.VideosActivity;

public final class HideVideoRunnable implements Runnable {
	final VideosActivity activity;
	
	public HideVideoRunnable(VideosActivity activity) {
		this.activity = activity;
	}
	
	public final void run() {
		VideosActivity.getVideoView(activity).setVisibility(View.INVISIBLE);
	}
}
