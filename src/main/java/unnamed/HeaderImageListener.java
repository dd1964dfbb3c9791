package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.listener.SimpleImageLoadingListener;

/**
 * The tablet booking screen's header image: hidden again when it can't be loaded.
 */
final class HeaderImageListener extends SimpleImageLoadingListener {
    final LoadBookingTask task;

    HeaderImageListener(LoadBookingTask task) {
        this.task = task;
    }

    @Override
    public void onLoadingFailed(String imageUri, View view, FailReason failReason) {
        view.setVisibility(View.GONE);
    }
}
