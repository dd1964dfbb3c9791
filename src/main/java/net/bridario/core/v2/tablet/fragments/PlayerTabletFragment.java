/*
 * Plays and pauses one audio category's stream from a single button. The first click builds a
 * MediaPlayer for the category's URL and prepares it asynchronously. Later clicks start or pause
 * it once onPrepared has marked it ready, and onDestroy releases it. The playing flag holds what
 * the user last asked for, so a click made while the stream is still preparing takes effect when
 * onPrepared runs.
 */
package net.bridario.core.v2.tablet.fragments;

import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;

import java.io.IOException;

import net.bridario.uctl8479id4300.R;

import unnamed.AppConfig;
import unnamed.AppLogger;
import unnamed.CategoryInfo;

/**
 * The player inside an audio category's menu row (argument "category": the category's name):
 * a button that plays the category's stream and pauses it.
 */
public class PlayerTabletFragment extends Fragment implements View.OnClickListener, MediaPlayer.OnPreparedListener {
    /**
     * Created on the first click, and set back to null after a failed setDataSource or in
     * onDestroy; the next click then builds a new one.
     */
    MediaPlayer player;
    /**
     * Set only by onPrepared, so start and pause are never called on a player that is still
     * preparing.
     */
    private boolean prepared;
    /**
     * The state the user asked for; it is toggled on every click, even before the player is
     * prepared.
     */
    private boolean playing;
    private ImageButton button;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.player_tablet_fragment, container, false);
        button = (ImageButton) view.findViewById(R.id.btnPlayPause);
        button.setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Toggled before the branches so that they, and the button icon, see the new wanted state:
        // the first click turns false into true and builds the player, and onPrepared then starts
        // it.
        playing = !playing;
        if (player == null) {
            player = new MediaPlayer();
            player.setAudioStreamType(AudioManager.STREAM_MUSIC);
            player.setOnPreparedListener(this);
            try {
                player.setDataSource(streamUrl());
                player.prepareAsync();
            } catch (IOException e) {
                AppLogger.log(e);
                player.release();
                player = null;
                // Reset so that the button shows play again.
                playing = false;
            }
        } else if (prepared && playing) {
            player.start();
        } else if (prepared) {
            player.pause();
        }
        button.setSelected(playing);
        button.setImageResource(playing ? android.R.drawable.ic_media_pause : android.R.drawable.ic_media_play);
    }

    @Override
    public void onPrepared(MediaPlayer mp) {
        prepared = true;
        // Starts playback only if it is still wanted when preparation ends.
        if (playing) {
            mp.start();
        }
    }

    @Override
    public void onDestroy() {
        if (player != null) {
            player.release();
            player = null;
        }
        super.onDestroy();
    }

    /** The stream of the audio category this row belongs to. */
    private String streamUrl() {
        // Takes the URL of the first category whose module is audio and whose name equals the
        // "category" argument.
        String name = getArguments().getString("category");
        for (CategoryInfo category : AppConfig.getInstance(getActivity()).categories.values()) {
            if ("audio".equals(category.module) && category.name.equals(name)) {
                return category.url;
            }
        }
        return "";
    }
}
