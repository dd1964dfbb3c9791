package unnamed;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * The landscape menu's register text; does what the portrait one does.
 */
public final class LandscapeRegisterClickListener extends PortraitRegisterClickListener {

    public LandscapeRegisterClickListener(MainActivityTablet main) {
        super(main);
    }
}
