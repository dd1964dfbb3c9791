package unnamed;

import android.content.Context;

import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

/**
 * Configuration of {@link ImageLoader}: Universal Image Loader's configuration.
 */
public class ImageLoaderConfig {

    final ImageLoaderConfiguration configuration;

    ImageLoaderConfig(ImageLoaderConfiguration configuration) {
        this.configuration = configuration;
    }

    /** Universal Image Loader's default configuration for this app. */
    public static ImageLoaderConfig createDefault(Context context) {
        return new ImageLoaderConfig(ImageLoaderConfiguration.createDefault(context.getApplicationContext()));
    }
}
