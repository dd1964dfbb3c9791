/*
 * Checks that opening a notification shows its detail and marks it read, reached three ways: from
 * the phone list activity, from the tablet main screen's unread list, and from the intent of a
 * posted status-bar notification. Each test resets the backend, configures the notification
 * fixture and syncs, so that stored notifications and posted system notifications exist before any
 * screen is built. Read state is checked directly in the content provider through isNew. Screen
 * updates that arrive asynchronously are awaited by polling with waitUntil.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;


import net.bridario.core.v1.commons.model.Notification;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.core.v2.ui.DetailNotificationActivity;
import net.bridario.core.v2.ui.NotificationsListActivity;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import stub.Backend;
import stub.NotificationsApi;
import unnamed.NotificationsContract;
import unnamed.NotificationsFixture;

/** A notification opened from its list or from its status-bar notification. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsDetailTest {
    private Application app;

    @BeforeClass
    public static void startBackend() {
        Backend.start();
    }

    @Before
    public void setUp() throws Exception {
        Backend.reset();
        // configure returns the context later used to reach the notification manager; the cast
        // requires it to be the Application.
        app = (Application) NotificationsFixture.configure();
        NotificationsFixture.sync();
    }

    private static boolean isNew(String id) {
        // Counts rows that match both the id and the new flag. A count of exactly 1 means the row
        // is stored and unread, so a false result covers both a read row and a missing one.
        return NotificationsFixture.count(NotificationsContract.CONTENT_URI, "_id = ? AND is_new = 1", id) == 1;
    }

    private static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    @Test
    public void openingFromTheListShowsTheDetailAndMarksItRead() throws Exception {
        NotificationsListActivity phone = NotificationsListTest.phoneList("Noticias", "101", "111");
        final NotificationsListTabletFragment list = NotificationsListTest.fragmentOf(phone);
        ListView view = NotificationsListTabletFragment.getListView(list);
        // The list order is not fixed here, so the test takes whichever of the first two rows
        // holds 1001; with only two rows in categories 101 and 111, the other index is 1.
        int position = "1001".equals(((Notification) view.getAdapter().getItem(0)).get_id()) ? 0 : 1;
        // A real row view is built from the adapter and passed in, with the position also used as
        // the item id.
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);

        // The phone list starts a separate detail activity rather than showing a fragment, so the
        // started intent is replayed to build that activity.
        Intent next = shadowOf(phone).getNextStartedActivity();
        assertEquals(DetailNotificationActivity.class.getName(), next.getComponent().getClassName());
        DetailNotificationActivity detail = Robolectric.buildActivity(DetailNotificationActivity.class, next).setup().get();
        assertEquals("Bienvenido a nuestra app", text(detail, R.id.detailTitle));
        assertEquals("Noticias", text(detail, R.id.hostTitle));
        // The text and the two images
        assertEquals(3, ((ViewGroup) detail.findViewById(R.id.detailContent)).getChildCount());
        // The read flag is already stored when the detail is set up, while the list only catches
        // up later, which is why the list is polled below.
        assertFalse(isNew("1001"));

        // The list hears it (notification_read) and shows it read
        NotificationsFixture.waitUntil(() -> !((Notification) NotificationsListTabletFragment.getListView(list)
                .getAdapter().getItem(position)).isNew());
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void loyaltyNotificationOpensTheLoyaltyDetailInTheTabletMainScreen() throws Exception {
        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        // Opens the unread list; idling commits the transaction before the fragment is looked up
        // by tag.
        MainActivityTablet.openUnreadNotifications(main);
        shadowOf(Looper.getMainLooper()).idle();
        NotificationsListTabletFragment list = NotificationsListTest.loaded((NotificationsListTabletFragment) main
                .getSupportFragmentManager().findFragmentByTag("push_notificaciones_fragmentlastNoti,90001"));
        ListView view = NotificationsListTabletFragment.getListView(list);
        int position = 0;
        while (!"1004".equals(((Notification) view.getAdapter().getItem(position)).get_id())) position++;
        view.performItemClick(view.getAdapter().getView(position, null, view), position, position);
        shadowOf(Looper.getMainLooper()).idle();

        // The click replaces the list with a detail under another tag, and that detail must be the
        // loyalty detail type.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("push_notificaciones_fragment,90009")
                instanceof DetailFidelizacionNotificationTabletFragment);
        assertEquals("Puntos dobles", text(main, R.id.detailTitle));
        assertTrue(main.findViewById(R.id.facebookTextView).isShown());
        assertFalse(isNew("1004"));
    }

    @Test
    @Config(qualifiers = "w1280dp-h800dp-land")
    public void statusBarNotificationOpensTheDetailInTheTabletMainScreen() throws Exception {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // Takes the PendingIntent of notification 1002, posted by the sync in setUp, and recovers
        // the intent it would launch.
        Intent open = shadowOf(shadowOf(manager).getNotification(1002).contentIntent).getSavedIntent();
        assertTrue(open.getBooleanExtra("com.bridario.puublix2.extra.from_status_bar", false));

        // The main activity is built from that same intent, so the from_status_bar extra checked
        // above is what sends it straight to the detail.
        MainActivityTablet main = Robolectric.buildActivity(MainActivityTablet.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        DetailNotificationActivityTabletFragment detail = (DetailNotificationActivityTabletFragment) main
                .getSupportFragmentManager().findFragmentByTag("push_notificaciones_fragment,90008");
        // The detail must already be shown, without any menu click.
        assertTrue(detail.isVisible());
        assertEquals("Concierto de verano", text(main, R.id.detailTitle));
        assertFalse(isNew("1002"));
        // A calendar notification offers its reminder
        assertTrue(detail.getView().findViewById(R.id.btnReminder).isShown());

        // The backend changes it: the sync's update reloads the detail, which stays on screen
        NotificationsApi.update("1002", "Concierto de verano: nueva fecha");
        // A second sync brings the changed notification from the backend into the store.
        NotificationsFixture.sync();
        // The toast shows that the update reached the open detail; after it, the same fragment
        // must still be visible and show the new title.
        NotificationsFixture.waitUntil(() -> "Esta notificación se ha actualizado".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(detail.isVisible());
        assertEquals("Concierto de verano: nueva fecha", text(main, R.id.detailTitle));
    }
}
