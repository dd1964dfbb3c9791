package unnamed;

import android.content.Context;

/**
 * Screen state shared by the main screens and their fragments.
 */
public final class ItemCounter {

    /** Context of the main screen (set by MainActivityTablet). */
    public static Context context;

    /** Layout of the tablet menu; MainActivityTablet builds the category menu for type 1. */
    public static int menuType = 1;

    /** Tag ("id_fragment") of the fragment shown in the main screen. */
    public static String currentFragmentTag;

    /** Number of structured-resume items of the open notification list. */
    public static int count;

    private ItemCounter() {
    }
}
