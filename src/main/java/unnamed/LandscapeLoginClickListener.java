package unnamed;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * The landscape menu's login text; does what the portrait one does.
 */
public final class LandscapeLoginClickListener extends PortraitLoginClickListener {

    public LandscapeLoginClickListener(MainActivityTablet main) {
        super(main);
    }
}
