/*
 * Handles clicks on the fixed rows of the tablet menu by comparing the clicked view with each
 * entry's clickView in the menu the activity holds. A matched row opens its screen through the
 * activity; the row is then highlighted, the child-selection flag is cleared and the drawer is
 * closed when the layout has one. The shop row instead starts a remote fetch with code 12000 and
 * opens the shop activity, returning before the highlight and drawer steps.
 */
package unnamed;

import android.content.Intent;
import android.view.View;

import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.shop.PrincipalActivityShop;

/**
 * Clicks on the fixed rows of the tablet menu (90001 unread notifications, 90002 geopromos,
 * 90003 shop, 90004 contact, 90005 my info): opens the row's screen, highlights the row and
 * closes the drawer when there is one.
 */
public class PortraitMenuListener implements View.OnClickListener {
    final MainActivityTablet main;

    public PortraitMenuListener(MainActivityTablet main) {
        this.main = main;
    }

    PortraitMenu getMenu() {
        return MainActivityTablet.getPortraitMenu(main);
    }

    @Override
    public void onClick(View v) {
        PortraitMenu menu = getMenu();
        if (isRow(menu.unreadEntry, v)) {
            MainActivityTablet.openUnreadNotifications(main);
        } else if (isRow(menu.geopromoEntry, v)) {
            MainActivityTablet.openGeopromos(main);
        } else if (isRow(menu.shopEntry, v)) {
            RemoteFetchTask fetchTask = new RemoteFetchTask();
            fetchTask.setCode("12000");
            fetchTask.setContext(main.getApplicationContext());
            fetchTask.execute(new String[0]);
            main.startActivity(new Intent(main, PrincipalActivityShop.class));
            return;
        } else if (isRow(menu.contactEntry, v)) {
            main.showWelcomeFragment();
        } else if (isRow(menu.infoEntry, v)) {
            MainActivityTablet.openProfile(main);
        } else {
            // A view that matches no row changes nothing: no highlight, no flag change, no drawer
            // close.
            return;
        }

        MainActivityTablet.selectCategoryView(main, v);
        MainActivityTablet.isChildSelected = false;
        if (MainActivityTablet.getDrawerLayout(main) != null) {
            main.closeDrawerIfOpen();
        }
    }

    /**
     * Compares by identity; an entry that is still null never matches, so the checks above may run
     * in any state of the menu.
     */
    private static boolean isRow(MenuEntry entry, View v) {
        return entry != null && entry.clickView == v;
    }
}
