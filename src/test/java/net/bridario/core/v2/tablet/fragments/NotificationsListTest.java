/*
 * Checks notification list screens: the tablet main screen's unread list, the phone list for
 * chosen categories, a password-protected category, and deleting selected notifications. The
 * static helpers phoneList, fragmentOf and loaded are shared with NotificationsDetailTest to build
 * a filtered list activity and wait until its fragment has finished loading. Each test resets the
 * backend and configures the fixture, and tests that need stored notifications call sync
 * themselves. Asynchronous list refreshes and deletes are awaited by polling rather than asserted
 * at once.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;


import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.core.v2.ui.PasswordActivity;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.NotificationsApi;
import unnamed.NotificationFilter;
import unnamed.NotificationsContract;
import unnamed.NotificationsFixture;

/** A category's and the unread row's notifications, a protected category, and the selection delete. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsListTest {

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        NotificationsFixture.configure();
    }

    static NotificationsListTabletFragment loaded(final NotificationsListTabletFragment list) throws Exception {
        // Takes the loading view no longer being visible as the end of the load, and returns the
        // same fragment so calls can be chained.
        NotificationsFixture.waitUntil(() -> NotificationsListTabletFragment.getLoadingView(list).getVisibility() != View.VISIBLE);
        return list;
    }

    /** The phone's list of the categories given. */
    static NotificationsListActivity phoneList(String title, String... categories) {
        NotificationFilter filter = new NotificationFilter();
        // Builds the IN clause as "?" for one category and "?,?" otherwise, so ("101", "111")
        // gives "id_category IN (?,?)", bound to the selection args below; the callers here pass
        // one or two categories.
        filter.setSelection("id_category IN (" + (categories.length == 1 ? "?" : "?,?") + ")");
        filter.setSelectionArgs(categories);
        // The filter and the title travel as intent extras; the title is what the detail screen
        // later shows as its host title.
        Intent intent = new Intent().putExtra("com.bridario.puublix2.extra.notification_filter", filter)
                .putExtra("Categoria", title);
        return Robolectric.buildActivity(NotificationsListActivity.class, intent).setup().get();
    }

    static NotificationsListTabletFragment fragmentOf(NotificationsListActivity activity) throws Exception {
        // The list fragment is looked up by the phone activity's host container id, not by tag.
        return loaded((NotificationsListTabletFragment) activity.getSupportFragmentManager()
                .findFragmentById(R.id.hostContainer));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void unreadRowListsEveryNotificationCategoryNewestFirst() throws Exception {
        // Published into category 105, whose text says it is not a notification category; the
        // expected count of 5 below holds with it published.
        NotificationsApi.publish("4300", 105, "En el mapa", "Categoría que no es de notificaciones");
        NotificationsFixture.sync();
        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        MainActivityTablet.openUnreadNotifications(main);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationsListTabletFragment list = loaded((NotificationsListTabletFragment) main.getSupportFragmentManager()
                .findFragmentByTag("push_notificaciones_fragmentlastNoti,90001"));

        ListView view = NotificationsListTabletFragment.getListView(list);
        assertEquals(View.VISIBLE, view.getVisibility());
        // Five rows come from the fixture's notification categories after the sync.
        assertEquals(5, view.getAdapter().getCount());
        // The concert starts in a week: it comes first
        assertEquals("Concierto de verano", ((Notification) view.getAdapter().getItem(0)).getTitle());
        // A row view is built from adapter position 0 to check its category label and its unread
        // mark.
        View row = view.getAdapter().getView(0, null, view);
        assertEquals("Eventos", ((TextView) row.findViewById(R.id.rowCategory)).getText().toString());
        assertEquals(View.VISIBLE, row.findViewById(R.id.rowNewMark).getVisibility());
        assertEquals("5 notificaciones", ((TextView) list.getView().findViewById(R.id.footerText)).getText().toString());

        // A sync that brings one more refreshes the open list (remote_add_notification)
        NotificationsApi.publish("4300", 102, "Mercadillo", "Domingo por la mañana");
        NotificationsFixture.sync(new Intent());
        // The list view is read again and polled until it has an adapter holding 6 rows, because
        // the refresh after the sync arrives asynchronously.
        final ListView refreshed = NotificationsListTabletFragment.getListView(list);
        NotificationsFixture.waitUntil(() -> refreshed.getAdapter() != null && refreshed.getAdapter().getCount() == 6);
        assertEquals("Han llegado notificaciones nuevas", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void protectedCategoryOpensWithItsPassword() {
        // Category 112 is the protected one, and its title is "Zona VIP".
        Intent ask = new Intent().putExtra("com.bridario.puublix2.extra.category_id", 112);
        PasswordActivity password = Robolectric.buildActivity(PasswordActivity.class, ask).setup().get();
        EditText field = password.findViewById(R.id.passwordField);
        field.setText("0000");
        password.findViewById(R.id.btnPassword).performClick();
        // A wrong password only shows a toast and leaves the screen open; the right one starts the
        // list and finishes this screen.
        assertEquals("Contraseña incorrecta", ShadowToast.getTextOfLatestToast());
        field.setText("1234");
        password.findViewById(R.id.btnPassword).performClick();
        Intent list = shadowOf(password).getNextStartedActivity();
        assertEquals(NotificationsListActivity.class.getName(), list.getComponent().getClassName());
        assertEquals("Zona VIP", list.getStringExtra("Categoria"));
        assertTrue(password.isFinishing());
    }

    @Test
    public void emptyCategoryShowsTheEmptyView() throws Exception {
        NotificationsListTabletFragment list = fragmentOf(phoneList("Zona VIP", "112"));
        // Category 112 has no notifications, so the empty view shows while the error view stays
        // gone.
        assertEquals(View.VISIBLE, NotificationsListTabletFragment.getEmptyView(list).getVisibility());
        assertEquals(View.GONE, NotificationsListTabletFragment.getErrorView(list).getVisibility());
    }

    private static void waitForSelectionEnd(final NotificationsListTabletFragment list) throws Exception {
        // Selection mode ends when the delete completes, so waiting for it waits for the delete.
        NotificationsFixture.waitUntil(() -> !NotificationsListTabletFragment.isSelectionMode(list));
    }

    @Test
    public void selectedNotificationsAreDeletedUntilTheListIsEmpty() throws Exception {
        // This test syncs itself, since setUp only configures the fixture.
        NotificationsFixture.sync();
        NotificationsListTabletFragment list = fragmentOf(phoneList("Noticias", "101", "111"));
        ListView view = NotificationsListTabletFragment.getListView(list);
        assertEquals(2, view.getAdapter().getCount());

        // The listener is called directly with a null view; a long click at position 0 enters
        // selection mode with that row selected.
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        assertTrue(NotificationsListTabletFragment.isSelectionMode(list));
        // Keeps the id of the unselected row, to check later that it survives.
        String kept = ((Notification) view.getAdapter().getItem(1)).get_id();
        // The delete's background part runs at once; the list the screen reads changes only on the main thread
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        list.getView().findViewById(R.id.btnDeleteSelected).performClick();
        // Right after the click the fragment's list still holds both items, because its update
        // waits for the main thread; waitForSelectionEnd lets that update run.
        assertEquals(2, NotificationsListTabletFragment.getNotifications(list).size());
        waitForSelectionEnd(list);
        // Only one row is left in the store for the two categories, and it is the one kept above.
        assertEquals(1, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "id_category IN (101, 111)"));
        assertEquals(1, view.getAdapter().getCount());
        assertEquals(kept, ((Notification) view.getAdapter().getItem(0)).get_id());
        assertFalse(NotificationsListTabletFragment.isSelectionMode(list));
        // With one deletion the toast uses the singular form.
        assertEquals("1 notificación eliminada", ShadowToast.getTextOfLatestToast());

        // Deleting the last one empties the list
        view.getOnItemLongClickListener().onItemLongClick(view, null, 0, 0);
        // The executor override is still in place, so this second delete also runs its background
        // work at once.
        list.getView().findViewById(R.id.btnDeleteSelected).performClick();
        waitForSelectionEnd(list);
        assertEquals(0, NotificationsFixture.count(NotificationsContract.CONTENT_URI, "id_category IN (101, 111)"));
        assertEquals(0, view.getAdapter().getCount());
    }
}
