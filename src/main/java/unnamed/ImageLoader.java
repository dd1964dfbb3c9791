package unnamed;

import android.content.Context;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.listener.ImageLoadingListener;
import com.nostra13.universalimageloader.core.listener.ImageLoadingProgressListener;

/**
 * The app's image loader: Universal Image Loader's singleton, also reachable in the short form
 * {@code ImageLoader.with(context).load(url).into(view)}.
 */
public class ImageLoader {

    private static ImageLoader instance;

    private final com.nostra13.universalimageloader.core.ImageLoader loader =
            com.nostra13.universalimageloader.core.ImageLoader.getInstance();

    private ImageLoader() {
    }

    public static synchronized ImageLoader getInstance() {
        if (instance == null) {
            instance = new ImageLoader();
        }
        return instance;
    }

    /** Configures the loader; the first configuration stays (later calls are ignored). */
    public synchronized void init(ImageLoaderConfig config) {
        if (!loader.isInited()) {
            loader.init(config.configuration);
        }
    }

    /**
     * Loads {@code uri} into {@code view} with {@code options}; the listener hears start/end, the callback progress
     * (either may be null).
     */
    public void displayImage(String uri, ImageView view, ImageOptions options, ImageLoadingListener listener,
                             ImageLoadingProgressListener callback) {
        loader.displayImage(uri, view, options == null ? null : options.options, listener, callback);
    }

    /** The loader, configured with the default configuration if nothing configured it before. */
    public static ImageLoader with(Context context) {
        ImageLoader imageLoader = getInstance();
        imageLoader.init(ImageLoaderConfig.createDefault(context));
        return imageLoader;
    }

    /** A request for {@code uri}, shown by {@link Request#into}. */
    public Request load(String uri) {
        return new Request(uri);
    }

    /** One image to load. */
    public final class Request {
        private final String uri;

        Request(String uri) {
            this.uri = uri;
        }

        public void into(ImageView view) {
            displayImage(uri, view, null, null, null);
        }
    }
}
