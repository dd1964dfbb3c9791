/*
 * Drives the phone's feed, contact and video screens under Robolectric against a stub backend,
 * checking what each screen lists and which intent a tap starts. Each test builds its activity
 * with the extras that screen reads. It then waits through MapsTestKit.waitFor, which idles the
 * main looper until the background load fills the list, and reads rows straight from the adapter.
 * Taps are followed through the shadow's queue of started activities. The offline test saves the
 * active network, removes it and puts it back on the shared ConnectivityManager shadow before
 * retrying.
 */
package net.bridario.core.v2.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import net.bridario.core.v1.commons.ui.InfoActivity;
import net.bridario.core.v1.commons.ui.PhoneOptionsDialog;
import net.bridario.core.v2.saxrssreader.RssItem;
import net.bridario.uctl8479id4300.R;

import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVideoView;

import stub.Backend;
import unnamed.MapsTestKit;

/** The phone's media screens: RSS feed, contact/info, videos. */
@RunWith(RobolectricTestRunner.class)
public class MediaPhoneTest {
    /**
     * Base prefix shared by the feed address passed to the screen and by every expected image,
     * link and video address, so all of those must match what the stub serves under it.
     */
    static final String MEDIA = "http://www.app-backend.example/media/";
    private final Application app = RuntimeEnvironment.getApplication();

    @BeforeClass
    public static void startBackend() {
        // Started once for the class before any activity is built, because every screen here loads
        // its content over HTTP from it.
        Backend.start();
    }

    private RSSActivity openFeed() {
        // The URL extra tells the screen which feed to load, and the title extra is what
        // titleScreen shows, as the first test asserts.
        Intent intent = new Intent(app, RSSActivity.class)
                .putExtra("com.bridario.puublix2.extra.rss_activity_url", MEDIA + "rss/blog.xml")
                .putExtra("com.bridario.puublix2.extra.rss_activity_titulo", "Blog");
        return Robolectric.buildActivity(RSSActivity.class, intent).setup().get();
    }

    private static RssItem item(ListView list, int position) {
        // Adapter items are cast to RssItem, so a list filled with any other type fails here with
        // a ClassCastException rather than in an assertion.
        return (RssItem) list.getAdapter().getItem(position);
    }

    @Test
    public void feedIsListedAndATapOpensTheEntryLink() {
        RSSActivity rss = openFeed();
        ListView list = RSSActivity.getRssList(rss);
        // The adapter stays null until the feed has loaded, as the offline test shows, so this
        // polls for a non-null adapter rather than for a count.
        MapsTestKit.waitFor("the feed", () -> list.getAdapter() != null);
        // Five entries cover the cases: 0 has no image, 1 and 2 have one, 3 has none after an
        // entry that had one, and 4 has no description.
        assertEquals(5, list.getAdapter().getCount());
        assertEquals("Blog", ((TextView) rss.findViewById(R.id.titleScreen)).getText().toString());
        assertEquals("Nueva colección", item(list, 1).getTitle());
        assertNull(item(list, 0).getImageUrl());
        assertEquals(MEDIA + "rss/images/coleccion.png", item(list, 1).getImageUrl());
        assertEquals(MEDIA + "rss/images/evento.png", item(list, 2).getImageUrl());
        // An entry without a picture shows none, not the one before it
        assertNull(item(list, 3).getImageUrl());
        // An entry without a description is listed too
        assertEquals("Rebajas", item(list, 4).getTitle());
        assertNull(item(list, 4).getDescription());
        assertNull(item(list, 4).getImageUrl());

        // Tapping row 1 must start an ACTION_VIEW intent for that entry's link, which hands the
        // page to another app instead of opening an in-app screen.
        list.performItemClick(null, 1, 0);
        Intent link = shadowOf(rss).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, link.getAction());
        assertEquals(MEDIA + "web/news.html#2", link.getDataString());
    }

    @Test
    public void offlineFeedShowsNoDataAndATapRetries() {
        ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo network = cm.getActiveNetworkInfo();
        // The original network is saved first so it can be put back; with a null active network
        // the screen sees no connection while it is being created.
        shadowOf(cm).setActiveNetworkInfo(null);
        RSSActivity rss = openFeed();
        View noData = RSSActivity.getNoDataView(rss);
        assertEquals(View.VISIBLE, noData.getVisibility());
        // Offline, no feed is loaded, so the adapter is never set.
        assertNull(RSSActivity.getRssList(rss).getAdapter());

        // The network is restored before the tap, otherwise the retry would find no connection
        // again.
        shadowOf(cm).setActiveNetworkInfo(network);
        noData.performClick();
        MapsTestKit.waitFor("the feed", () -> RSSActivity.getRssList(rss).getAdapter() != null);
        assertEquals(5, RSSActivity.getRssList(rss).getAdapter().getCount());
        // After a successful retry the no-data view is removed from the layout with GONE, not
        // merely hidden.
        assertEquals(View.GONE, noData.getVisibility());
    }

    @Test
    public void infoShowsTheContactAndOffersThePhoneNumbers() {
        InfoActivity info = Robolectric.buildActivity(InfoActivity.class,
                new Intent(app, InfoActivity.class).putExtra("Categoria", "Contacto")).setup().get();
        assertEquals("Contacto", ((TextView) info.findViewById(R.id.titleScreen)).getText().toString());
        assertEquals("contacto@advertiser.example", ((TextView) info.findViewById(R.id.infoContact)).getText().toString());

        // The phone view does not dial directly; it starts PhoneOptionsDialog. Robolectric only
        // records started activities, so the test builds that dialog itself from the captured
        // intent.
        info.findViewById(R.id.infoPhone).performClick();
        Intent next = shadowOf(info).getNextStartedActivity();
        assertEquals(PhoneOptionsDialog.class.getName(), next.getComponent().getClassName());
        PhoneOptionsDialog phones = Robolectric.buildActivity(PhoneOptionsDialog.class, next).setup().get();
        // The dialog lists two numbers, and tapping the second (position 1) must produce
        // ACTION_DIAL with a tel: URI for that number.
        assertEquals(2, phones.getListView().getAdapter().getCount());
        phones.getListView().performItemClick(null, 1, 0);
        Intent dial = shadowOf(phones).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        assertEquals("tel:+34600300400", dial.getDataString());
    }

    @Test
    public void videoListIsShownAndATapPlaysTheVideoUntilItEnds() {
        Intent intent = new Intent(app, VideosActivity.class).putExtra("Categoria", "Vídeos")
                .putExtra("com.bridario.puublix2.extra.category_id", 108);
        VideosActivity videos = Robolectric.buildActivity(VideosActivity.class, intent).setup().get();
        ListView list = (ListView) videos.findViewById(R.id.videosList);
        // Here the adapter exists from the start, so the wait is on the row count reaching 2
        // rather than on a non-null adapter.
        MapsTestKit.waitFor("the video list", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 0, 0);
        VideoView view = (VideoView) VideosActivity.getVideoView(videos);
        ShadowVideoView video = shadowOf(view);
        assertEquals(MEDIA + "video/presentacion.mp4", video.getVideoURIString());
        // ShadowVideoView records START when start() is called, so one tap on a row both sets the
        // video URI and begins playback.
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, view.getVisibility());

        // The end of the video is simulated by calling the completion listener the activity
        // registered; if none were registered this would throw a NullPointerException.
        video.getOnCompletionListener().onCompletion(null);
        // Runs anything the listener posted to the main looper before the visibility is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(View.INVISIBLE, view.getVisibility());
    }
}
