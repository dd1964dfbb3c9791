package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The phone booking screen's header image: hidden again when it can't be loaded.
 */
final class HeaderImageLoadListener extends SimpleImageLoadingListener {
	final BookingLoadTask task;

	HeaderImageLoadListener(BookingLoadTask task) {
		this.task = task;
	}

	@Override
	public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
		view.setVisibility(View.GONE);
	}
}
