package unnamed;

import android.support.v4.view.GravityCompat;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;

/**
 * The drawer indicator of the tablet's portrait layout: opens the drawer, or closes it when open.
 */
public final class DrawerIndicatorClickListener implements View.OnClickListener {
    final MainActivityTablet main;

    public DrawerIndicatorClickListener(MainActivityTablet main) {
        this.main = main;
    }

    @Override
    public void onClick(View v) {
        if (MainActivityTablet.isDrawerOpen(main)) {
            MainActivityTablet.getDrawerLayout(main).closeDrawer(GravityCompat.START);
        } else {
            MainActivityTablet.getDrawerLayout(main).openDrawer(GravityCompat.START);
        }
    }
}
