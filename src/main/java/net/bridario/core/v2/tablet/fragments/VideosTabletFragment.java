/*
 * Shows a category's videos in a list with a VideoView beside it. The root view, side panel,
 * VideoView and four sizes are public or reachable through static members, so code holding no
 * reference to this instance can read them. onCreateView inflates the layout, puts two
 * global-layout listeners on the VideoView, starts a VideoListTask that fills the adapter from the
 * category's URL, and runs the opening animation. A tap on a row makes the VideoView visible,
 * plays that row's URL and grows the view. Completion posts a runnable that is handed this
 * fragment. The fields are static, so a newer instance's onCreateView replaces the views an older
 * one stored.
 */
package net.bridario.core.v2.tablet.fragments;

import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationSet;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.VideoView;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.HideVideoViewRunnable;
import unnamed.ItemCounter;
import unnamed.SetVideoHeightListener;
import unnamed.SetVideoWidthListener;
import unnamed.VideoContainerHeightAnimation;
import unnamed.VideoContainerWidthAnimation;
import unnamed.VideoHeightAnimation;
import unnamed.VideoListTask;
import unnamed.VideoWidthAnimation;

/**
 * A video category on the tablet (argument "com.bridario.puublix2.extra.category_id"):
 * the category's videos in a side panel, and beside it the video tapped, played in a VideoView that
 * takes the width the panel leaves. The screen opens growing to its size; a video grows into view
 * and hides when it ends.
 */
public class VideosTabletFragment extends Fragment implements AdapterView.OnItemClickListener,
        MediaPlayer.OnCompletionListener {
    /**
     * Bundle key of the category id that onCreateView looks up in AppConfig's categories.
     */
    static final String EXTRA_CATEGORY_ID = "com.bridario.puublix2.extra.category_id";
    /**
     * One duration shared by the opening animation set and the growing animation set.
     */
    static final long ANIMATION_MILLIS = 400;

    /** Sizes measured by SetVideoWidthListener / SetVideoHeightListener, reached by the animations. */
    public static int videoWidth;
    public static int videoHeight;
    public static int containerWidth;
    public static int containerHeight;
    /**
     * Static and overwritten on each onCreateView, so it always holds the most recently created
     * fragment's view.
     */
    public static VideoView videoView;
    private static View containerView;
    private static View sidePanelView;

    /**
     * Filled by VideoListTask after onCreateView returns; onItemClick maps a tapped list position
     * straight to an item here.
     */
    private ArrayAdapter<VideoListTask.Video> adapter;

    public static View getContainerView() {
        return containerView;
    }

    public static View getSidePanelView() {
        return sidePanelView;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager attaches the returned view itself.
        View view = inflater.inflate(R.layout.videos_tablet_fragment, container, false);
        containerView = view;
        sidePanelView = view.findViewById(R.id.videosSidePanel);
        videoView = (VideoView) view.findViewById(R.id.videoView);
        // Completion callbacks go to onCompletion.
        videoView.setOnCompletionListener(this);
        // Both listeners receive this fragment and stay registered on the view tree observer, so
        // they run on every global layout pass unless they remove themselves.
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new SetVideoWidthListener(this));
        videoView.getViewTreeObserver().addOnGlobalLayoutListener(new SetVideoHeightListener(this));

        adapter = new ArrayAdapter<VideoListTask.Video>(getActivity(), android.R.layout.simple_list_item_1);
        ListView list = (ListView) view.findViewById(R.id.videosList);
        list.setAdapter(adapter);
        list.setOnItemClickListener(this);
        // The fragment must have arguments; a missing key yields 0, which is then looked up in the
        // config's categories like any other id.
        int categoryId = getArguments().getInt(EXTRA_CATEGORY_ID);
        // The task gets the adapter to fill and the empty-state view; execute passes the
        // category's URL as its single parameter.
        new VideoListTask(adapter, view.findViewById(R.id.videosEmpty))
                .execute(AppConfig.getInstance(getActivity()).categories.get(categoryId).url);

        // True makes the children share the set's interpolator; width and height grow together
        // over ANIMATION_MILLIS.
        AnimationSet opening = new AnimationSet(true);
        opening.addAnimation(new VideoContainerWidthAnimation(view));
        opening.addAnimation(new VideoContainerHeightAnimation(view));
        opening.setDuration(ANIMATION_MILLIS);
        view.startAnimation(opening);
        return view;
    }

    @Override
    public void onResume() {
        super.onResume();
        // Runs on every resume, so coming back to this fragment makes its "id_fragment" argument
        // the current tag again.
        ItemCounter.currentFragmentTag = getArguments().getString("id_fragment");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Made visible before playing, because an earlier video's completion may have hidden it.
        videoView.setVisibility(View.VISIBLE);
        // Setting a new URI on a view that is already playing switches it to the tapped video;
        // start plays once it is prepared.
        videoView.setVideoURI(Uri.parse(adapter.getItem(position).url));
        videoView.start();
        AnimationSet growing = new AnimationSet(true);
        growing.addAnimation(new VideoWidthAnimation(videoView));
        growing.addAnimation(new VideoHeightAnimation(videoView));
        growing.setDuration(ANIMATION_MILLIS);
        videoView.startAnimation(growing);
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
        // post defers the work to the view's message queue, so it runs after this completion
        // callback has returned.
        videoView.post(new HideVideoViewRunnable(this));
    }
}
