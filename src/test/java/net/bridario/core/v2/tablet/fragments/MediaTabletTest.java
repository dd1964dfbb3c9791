/*
 * Drives the tablet main activity under Robolectric in a 1280x800 landscape configuration and
 * checks three media entries: the web row shows a page, the video row lists and plays a video, and
 * the radio player plays and pauses. Each test resets the stub backend and clears the static
 * selected view, builds the activity, then drains the main looper so fragment commits and posted
 * work finish before anything is read. The open helper finds a menu row by its visible name,
 * clicks it and looks up the fragment by tag, so the tests depend on those exact row names and
 * tags.
 */
package net.bridario.core.v2.tablet.fragments;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import net.bridario.core.v2.tablet.HTML5WebViewTablet;
import net.bridario.core.v2.tablet.MainActivityTablet;
import net.bridario.uctl8479id4300.R;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.ConscryptMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowVideoView;
import org.robolectric.shadows.util.DataSource;

import stub.Backend;
import unnamed.MapsTestKit;

/** The tablet's web, video and audio categories, opened from the main screen's menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w1280dp-h800dp-land")
@ConscryptMode(ConscryptMode.Mode.OFF)
public class MediaTabletTest {
    /**
     * Base address that every expected media URL is built from; the backend stub must serve the
     * same paths or the URL assertions fail.
     */
    static final String MEDIA = "http://www.app-backend.example/media/";
    private MainActivityTablet main;

    @BeforeClass
    public static void startBackend() {
        // Started once for the class; per-test state is cleared in setUp instead.
        Backend.start();
    }

    @Before
    public void setUp() {
        Backend.reset();
        // The static field survives between tests in the same JVM, so without clearing it one
        // test's selected menu view would carry into the next activity.
        MainActivityTablet.selectedView = null;
    }

    private void start() {
        main = Robolectric.buildActivity(MainActivityTablet.class).setup().get();
        // Fragment commits and posted callbacks queued during setup stay pending until the looper
        // is idled.
        idle();
    }

    private static void idle() {
        // Runs the tasks queued on the main looper that are due now; delayed tasks stay queued.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens a category row of the menu and returns the fragment it shows under the tag. */
    private <T> T open(String name, String tag) {
        // Rows are matched by the text of their name view, not by index, so reordering the menu
        // leaves the tests working but renaming a row breaks them.
        ViewGroup rows = MainActivityTablet.getLandscapeMenu(main).categoriesLayout;
        for (int i = 0; i < rows.getChildCount(); i++) {
            View row = rows.getChildAt(i);
            if (name.equals(((TextView) row.findViewById(R.id.nombreCategoria)).getText().toString())) {
                // The click goes to the data view inside the row, not to the row itself; idling
                // afterwards lets the fragment transaction commit so findFragmentByTag can see the
                // result.
                row.findViewById(R.id.datosCategoria).performClick();
                idle();
                // The cast is unchecked, so a wrong type argument fails only at the caller's
                // assignment, with a ClassCastException.
                @SuppressWarnings("unchecked")
                T shown = (T) main.getSupportFragmentManager().findFragmentByTag(tag);
                return shown;
            }
        }
        // Reached when no row carries the name, so a missing category fails with its name instead
        // of returning null.
        throw new AssertionError("no row " + name);
    }

    @Test
    public void webRowShowsThePageAndBackGoesBackInItsHistory() {
        start();
        WebFragmentTablet web = open("Web", "web_fragment,107");
        HTML5WebViewTablet page = (HTML5WebViewTablet) ((ViewGroup) web.getView().findViewById(R.id.main_content)).getChildAt(0);
        // The shadow records the last URL passed to load, so the initial page is checked without
        // any network.
        assertEquals(MEDIA + "web/index.html", shadowOf(page).getLastLoadedUrl());

        // The user followed a link of the page
        shadowOf(page).pushEntryToHistory(MEDIA + "web/index.html");
        shadowOf(page).pushEntryToHistory(MEDIA + "web/news.html");
        // Two history entries give the page somewhere to go back to; the true return shows the
        // page consumed the key, and one goBack call is recorded.
        assertTrue(page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(page).getGoBackInvocations());
    }

    @Test
    public void videoRowListsTheVideosAndATapPlaysOneUntilItEnds() {
        start();
        VideosTabletFragment videos = open("Vídeos", "videos_fragment,108");
        ListView list = (ListView) videos.getView().findViewById(R.id.videosList);
        // The list fills asynchronously from the backend, so the test polls until both videos are
        // in the adapter.
        MapsTestKit.waitFor("the video list", () -> list.getAdapter().getCount() == 2);

        list.performItemClick(null, 1, 0);
        ShadowVideoView video = shadowOf(VideosTabletFragment.videoView);
        assertEquals(MEDIA + "video/tienda.mp4", video.getVideoURIString());
        assertEquals(ShadowVideoView.START, video.getCurrentVideoState());
        assertEquals(View.VISIBLE, VideosTabletFragment.videoView.getVisibility());

        // The shadow does not play the file, so the completion listener is fired directly; after
        // the posted work runs, the view must be hidden.
        video.getOnCompletionListener().onCompletion(null);
        idle();
        assertEquals(View.INVISIBLE, VideosTabletFragment.videoView.getVisibility());
    }

    @Test
    public void radioRowPlaysAndPausesTheStream() {
        // Registers media info for the stream before the activity starts, because the shadow
        // player needs info for a data source: 10000 ms long, with a preparation delay of 0.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(MEDIA + "audio/stream.mp3"),
                new ShadowMediaPlayer.MediaInfo(10000, 0));
        start();
        // The radio fragment already exists at startup under the tag "Radio", without opening a
        // menu row.
        PlayerTabletFragment player = (PlayerTabletFragment) main.getSupportFragmentManager().findFragmentByTag("Radio");
        View button = player.getView().findViewById(R.id.btnPlayPause);

        // Only the first click needs an idle, so that the zero-delay preparation completes and
        // playback starts; the later clicks toggle synchronously.
        button.performClick();
        idle();
        assertTrue(player.player.isPlaying());
        button.performClick();
        assertFalse(player.player.isPlaying());
        button.performClick();
        assertTrue(player.player.isPlaying());
    }
}
