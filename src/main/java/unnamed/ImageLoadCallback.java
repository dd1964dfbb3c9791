package unnamed;

import android.view.View;

import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * Progress callback of {@code ImageLoader.displayImage}; implementers override {@link #onProgressUpdate} only when they
 * show progress.
 */
public interface ImageLoadCallback extends ImageLoadingProgressListener {

    @Override
    default void onProgressUpdate(String imageUri, View view, int current, int total) {
    }
}
