package unnamed;

import android.content.Context;
import android.graphics.Typeface;

/**
 * The app's fonts. Roboto is the system's sans-serif family; the brand font ships as an asset.
 */
public enum FontType {
    ANOMOLY_REGULAR("fonts/Anomoly-Regular.ttf", null),
    ROBOTO_REGULAR(null, "sans-serif"),
    ROBOTO_LIGHT(null, "sans-serif-light");

    private final String assetPath;
    private final String family;
    private Typeface typeface;

    FontType(String assetPath, String family) {
        this.assetPath = assetPath;
        this.family = family;
    }

    /** The typeface, loaded once. */
    public synchronized Typeface getTypeface(Context context) {
        if (typeface == null) {
            typeface = assetPath != null
                    ? Typeface.createFromAsset(context.getApplicationContext().getAssets(), assetPath)
                    : Typeface.create(family, Typeface.NORMAL);
        }
        return typeface;
    }
}
