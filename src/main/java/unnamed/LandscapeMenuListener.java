package unnamed;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Clicks on the fixed rows of the landscape menu; they do what the portrait ones do.
 */
public final class LandscapeMenuListener extends PortraitMenuListener {

    public LandscapeMenuListener(MainActivityTablet main) {
        super(main);
    }

    @Override
    PortraitMenu getMenu() {
        return MainActivityTablet.getLandscapeMenu(main);
    }
}
