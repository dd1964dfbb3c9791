/*
 * The URL is the first argument to execute, and only urls[0] is read. doInBackground parses the
 * list into Video objects on the worker thread. onPostExecute, on the UI thread, replaces the
 * adapter's contents and toggles the empty view. The list fills one entry at a time, so a failure
 * partway through still returns the videos parsed before it.
 */
package unnamed;

import android.os.AsyncTask;
import android.view.View;
import android.widget.ArrayAdapter;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Downloads a video category's list (its url: JSON {"videos": [{"title", "url"}]}) into the
 * adapter of the videos screens (VideosActivity, VideosTabletFragment); no list shows the empty
 * view.
 */
public final class VideoListTask extends AsyncTask<String, Void, List<VideoListTask.Video>> {

    /** A video of the list; the list's rows show its title. */
    public static final class Video {
        public final String title;
        public final String url;

        Video(String title, String url) {
            this.title = title;
            this.url = url;
        }

        /**
         * ArrayAdapter's default rows show toString, so each row shows the title.
         */
        @Override
        public String toString() {
            return title;
        }
    }

    final ArrayAdapter<Video> adapter;
    final View emptyView;

    public VideoListTask(ArrayAdapter<Video> adapter, View emptyView) {
        this.adapter = adapter;
        this.emptyView = emptyView;
    }

    @Override
    protected List<Video> doInBackground(String... urls) {
        List<Video> videos = new ArrayList<Video>();
        try {
            // Calling execute with no URL makes urls[0] throw, which is caught below and gives an
            // empty list.
            HttpURLConnection connection = (HttpURLConnection) new URL(urls[0]).openConnection();
            InputStream in = connection.getInputStream();
            JSONArray list = new JSONObject(new Scanner(in, "UTF-8").useDelimiter("\\A").next()).getJSONArray("videos");
            in.close();
            for (int i = 0; i < list.length(); i++) {
                JSONObject video = list.getJSONObject(i);
                // A missing "title" or "url" throws and ends the loop at that entry.
                videos.add(new Video(video.getString("title"), video.getString("url")));
            }
        } catch (Exception e) {
            // Errors are logged and not rethrown, so onPostExecute always receives a list.
            AppLogger.log(e);
        }
        return videos;
    }

    @Override
    protected void onPostExecute(List<Video> videos) {
        // Clearing first means a repeated run replaces the rows instead of adding to them.
        adapter.clear();
        adapter.addAll(videos);
        // The empty view shows only when not one video was parsed.
        emptyView.setVisibility(videos.isEmpty() ? View.VISIBLE : View.GONE);
    }
}
