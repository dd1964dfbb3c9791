/*
 * A Robolectric test inserts two notifications, each with one image, one video and one location,
 * through the app's ContentResolver. It then checks an item URI's MIME type and row count, and
 * that deleting notification 7 also removes its child rows but leaves those of 8. Last, it checks
 * that a query on an unknown path is refused.
 */
package net.bridario.core.v1.commons.components.provider;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ImagesContract;
import unnamed.LocationsContract;
import unnamed.NotificationsContract;
import unnamed.NotificationsFixture;
import unnamed.VideosContract;

/** NotificationsProvider's URIs, and a notification's delete taking its images, videos and places along. */
@RunWith(RobolectricTestRunner.class)
public class NotificationsProviderTest {

    /**
     * Inserts one child row tied to notification id through id_notification, with one more column
     * set.
     */
    private static void child(ContentResolver resolver, Uri uri, String id, String column, String value) {
        ContentValues row = new ContentValues();
        row.put("id_notification", id);
        row.put(column, value);
        resolver.insert(uri, row);
    }

    @Test
    public void itemUrisAddressOneRowAndDeletingANotificationDeletesItsChildren() {
        ContentResolver resolver = RuntimeEnvironment.getApplication().getContentResolver();
        for (String id : new String[]{"7", "8"}) {
            ContentValues row = new ContentValues();
            row.put("_id", id);
            row.put("title", "n" + id);
            resolver.insert(NotificationsContract.CONTENT_URI, row);
            child(resolver, ImagesContract.CONTENT_URI, id, "image_url", "http://x/" + id + ".png");
            child(resolver, VideosContract.CONTENT_URI, id, "url_video", "http://x/" + id + ".mp4");
            child(resolver, LocationsContract.CONTENT_URI, id, "city", "Madrid");
        }
        Uri seven = Uri.withAppendedPath(NotificationsContract.CONTENT_URI, "7");
        assertEquals("vnd.android.cursor.item/vnd.publiapp.notifications", resolver.getType(seven));
        // Of the two notification rows, the item URI matches only row 7.
        assertEquals(1, NotificationsFixture.count(seven, null));

        // The delete reports one row, the notification itself, even though its children are
        // removed with it.
        assertEquals(1, resolver.delete(seven, null, null));
        for (Uri uri : new Uri[]{ImagesContract.CONTENT_URI, VideosContract.CONTENT_URI, LocationsContract.CONTENT_URI}) {
            // Each child table keeps exactly the row of 8, so the cascade reaches only the deleted
            // id.
            assertEquals(0, NotificationsFixture.count(uri, "id_notification = ?", "7"));
            assertEquals(1, NotificationsFixture.count(uri, "id_notification = ?", "8"));
        }
        try {
            // An unknown path must throw IllegalArgumentException; if the query returns instead,
            // fail ends the test.
            resolver.query(Uri.parse("content://net.bridario.provider.uctl8479id4300/alerts"), null, null, null, null);
            fail("unknown path");
        } catch (IllegalArgumentException expected) {
        }
    }
}
