package unnamed;

import android.widget.ScrollView;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * The landscape menu: the same views as the portrait one, in a scroll view.
 */
public final class LandscapeMenu extends PortraitMenu {
    public ScrollView scrollView;

    public LandscapeMenu(MainActivityTablet main) {
        super(main);
    }
}
