package unnamed;

import android.graphics.Bitmap;

import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * Builds {@link ImageOptions}. Callers set the public fields, then chain {@link #bitmapConfig}, {@link #displayer} and
 * {@link #build}.
 */
public class ImageOptionsBuilder {

    /** Drawable shown while loading, for an empty URI, and when loading fails (0 = none). */
    public int imageResOnLoading;
    public int imageResForEmptyUri;
    public int imageResOnFail;
    public boolean cacheInMemory;
    public boolean cacheOnDisk;
    public boolean considerExifParams;

    private Bitmap.Config bitmapConfig = Bitmap.Config.ARGB_8888;
    private BitmapDisplayer displayer = new BitmapDisplayer();

    public ImageOptionsBuilder bitmapConfig(Bitmap.Config config) {
        this.bitmapConfig = config;
        return this;
    }

    public ImageOptionsBuilder displayer(BitmapDisplayer displayer) {
        this.displayer = displayer;
        return this;
    }

    public ImageOptions build() {
        return new ImageOptions(new DisplayImageOptions.Builder()
                .showImageOnLoading(imageResOnLoading)
                .showImageForEmptyUri(imageResForEmptyUri)
                .showImageOnFail(imageResOnFail)
                .cacheInMemory(cacheInMemory)
                .cacheOnDisk(cacheOnDisk)
                .considerExifParams(considerExifParams)
                .bitmapConfig(bitmapConfig)
                .displayer(displayer)
                .build());
    }
}
