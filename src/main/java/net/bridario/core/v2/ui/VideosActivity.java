/*
 * Colours the head bar and title from the config and hands an empty adapter, the empty-state view
 * and the category's url to VideoListTask. Tapping an item shows the VideoView and plays that
 * item's url. When playback completes, a HideVideoRunnable is posted to the view, and the logo
 * closes the screen. getVideoView gives the player to code that holds this activity.
 */
package net.bridario.core.v2.ui;

import android.app.Activity;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.VideoView;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.HideVideoRunnable;
import unnamed.VideoListTask;

/**
 * A video category on a phone (extras "Categoria", "com.bridario.puublix2.extra.category_id"): the
 * category's videos; the one tapped plays above the list and hides when it ends.
 */
public class VideosActivity extends Activity implements AdapterView.OnItemClickListener, View.OnClickListener,
        MediaPlayer.OnCompletionListener {
    static final String EXTRA_CATEGORY_ID = "com.bridario.puublix2.extra.category_id";

    private VideoView videoView;
    /**
     * Starts empty; VideoListTask fills it, and onItemClick reads items back by position.
     */
    private ArrayAdapter<VideoListTask.Video> adapter;

    public static View getVideoView(VideosActivity activity) {
        return activity.videoView;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);
        AppConfig config = AppConfig.getInstance(this);
        findViewById(R.id.headBar).setBackgroundColor(Color.parseColor(config.mainColor));
        TextView title = (TextView) findViewById(R.id.titleScreen);
        title.setText(getIntent().getStringExtra("Categoria"));
        title.setTextColor(Color.parseColor(config.titleColor));
        findViewById(R.id.logoEmpresa).setOnClickListener(this);

        videoView = (VideoView) findViewById(R.id.videoView);
        videoView.setOnCompletionListener(this);
        adapter = new ArrayAdapter<VideoListTask.Video>(this, android.R.layout.simple_list_item_1);
        ListView list = (ListView) findViewById(R.id.videosList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // A missing id falls back to key 0, and the url comes from config.categories under that
        // key.
        int categoryId = getIntent().getIntExtra(EXTRA_CATEGORY_ID, 0);
        new VideoListTask(adapter, findViewById(R.id.videosEmpty)).execute(config.categories.get(categoryId).url);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The view is made visible first because it is hidden again after each video ends.
        videoView.setVisibility(View.VISIBLE);
        videoView.setVideoURI(Uri.parse(adapter.getItem(position).url));
        videoView.start();
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // Posting defers the hide to the view's UI-thread queue instead of running it inside the
        // callback.
        videoView.post(new HideVideoRunnable(this));
    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
