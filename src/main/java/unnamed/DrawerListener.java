package unnamed;

import android.support.v4.widget.DrawerLayout;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * Follows the tablet's portrait drawer: keeps its offset and open state in the activity and
 * turns the indicator into an arrow as it opens.
 */
public final class DrawerListener implements DrawerLayout.DrawerListener {
    final MainActivityTablet main;

    public DrawerListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onDrawerSlide(View drawerView, float slideOffset) {
        MainActivityTablet.setDrawerOffset(main, slideOffset);
        MainActivityTablet.getDrawerArrowDrawable(main).setProgress(slideOffset);
    }

    @Override
    public void onDrawerOpened(View drawerView) {
        MainActivityTablet.setDrawerOpen(main, true);
    }

    @Override
    public void onDrawerClosed(View drawerView) {
        MainActivityTablet.setDrawerOpen(main, false);
    }

    @Override
    public void onDrawerStateChanged(int newState) {
    }
}
