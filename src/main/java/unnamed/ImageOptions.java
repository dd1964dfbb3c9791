package unnamed;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * How {@link ImageLoader} shows an image (built by {@link ImageOptionsBuilder}).
 */
public class ImageOptions {

    final DisplayImageOptions options;

    ImageOptions(DisplayImageOptions options) {
        this.options = options;
    }
}
