/*
 * Robolectric tests check the notification model on its own. A Notification written to a Parcel
 * comes back as a NotificationBase with the same field values. Notification's compareTo sorts by
 * start date, then by creation date, newest first.
 */
package net.bridario.core.v1.commons.model;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.os.Parcel;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** The notification model's rules: what a Parcel keeps, and the lists' order. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsModelTest {

    /**
     * Sets only the id and the two dates that the ordering compares.
     */
    private static Notification notification(String id, long start, long created) {
        Notification n = new Notification();
        n.set_id(id);
        n.setStartDate(start);
        n.setCreationDate(created);
        return n;
    }

    @Test
    public void parcelKeepsEveryFieldButComesBackAsTheBase() {
        Notification n = notification("1001", 20L, 10L);
        n.setVersionCode(3);
        n.setCategory(101);
        n.setEndDate(30L);
        n.setCoverImage("http://www.backend.example/media/notifications/a.png");
        n.setTitle("Título");
        n.setDescription("Texto");
        n.setDateCalendar("2025-07-20 21:00");
        n.setNew(true);
        n.setSilentScheduled("0");
        Parcel parcel = Parcel.obtain();
        parcel.writeParcelable(n, 0);
        // The position goes back to 0 so the read starts where the write began.
        parcel.setDataPosition(0);
        NotificationBase back = parcel.readParcelable(Notification.class.getClassLoader());
        parcel.recycle();

        // assertSame on the class checks the exact type, which a subclass instance would not pass.
        assertSame(NotificationBase.class, back.getClass());
        // The expected values follow the order of the getters below, from the id to
        // silentScheduled.
        assertEquals(Arrays.<Object>asList("1001", 3, 101, 10L, 20L, 30L, n.getCoverImage(), "Título", "Texto",
                "2025-07-20 21:00", true, "0"),
                Arrays.<Object>asList(back.get_id(), back.getVersionCode(), back.getCategory(), back.getCreationDate(),
                        back.getStartDate(), back.getEndDate(), back.getCoverImage(), back.getTitle(),
                        back.getDescription(), back.getDateCalendar(), back.isNew(), back.getSilentScheduled()));
    }

    @Test
    public void listsSortNewestStartFirstThenNewestCreated() {
        Notification old = notification("1", 100L, 1L);
        Notification newer = notification("2", 200L, 1L);
        Notification sameStartLaterCreated = notification("3", 200L, 5L);
        List<Notification> list = new ArrayList<Notification>(Arrays.asList(old, newer, sameStartLaterCreated));
        // Start 200 ranks before 100; of the two with start 200, creation 5 ranks before 1, giving
        // ids 3, 2, 1.
        Collections.sort(list);
        assertEquals(Arrays.asList(sameStartLaterCreated, newer, old), list);
        assertTrue(old.compareTo(newer) > 0);
        // Equal start and creation dates compare as equal even though the ids differ.
        assertFalse(newer.compareTo(notification("4", 200L, 1L)) != 0);
    }
}
