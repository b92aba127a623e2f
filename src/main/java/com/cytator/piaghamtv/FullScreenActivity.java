/*
 * Plays a fixed live stream in a video view that is driven only by the activity's own play, stop
 * and full-screen buttons. The playing state passes to and from HomeScreenActivity in the
 * "is_runing" intent extra. onCreate reads the incoming flag into startRunning, then binds the
 * views and prepares the player. Once the player is prepared, the flag decides whether playback
 * starts by itself or waits for a tap. finish writes the current state into the result.
 */
package com.cytator.piaghamtv;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class FullScreenActivity extends Activity implements View.OnClickListener {
    /**
     * Passed with startActivityForResult when opening HomeScreenActivity.
     */
    private static final int REQUEST_FULL_SCREEN = 12123;
    private boolean check = false;
    private VideoView mVideoView;
    private String streamPath = "rtmp://203.0.113.10/live/livestream1";
    private ProgressBar progressLoading;
    private ImageView ivPlayButton, ivFullScreen, ivStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_full_screen);
        // When the Vitamio libraries are not ready, setup stops here and no views or listeners are
        // bound, so mVideoView stays null; the null check in finish covers that case.
        if (!LibsChecker.checkVitamioLibs(this))
            return;
        // This must run before setScreenViews, because the prepared callback registered there
        // reads startRunning.
        getLastActivityData();
        setScreenViews();
    }

    /**
     * Set once in onCreate from the opening intent; when true, onPrepared starts the stream
     * without a tap.
     */
    private boolean startRunning = false;

    /**
     * startRunning stays false when the key is absent or its value is false; extras
     * {is_runing=true} set it to true.
     */
    private void getLastActivityData() {
        if (getIntent().getExtras().containsKey("is_runing")) {
            if (getIntent().getExtras().getBoolean("is_runing")) {
                startRunning = true;
            }
        }
    }

    private void setScreenViews() {
        mVideoView = findViewById(R.id.video_view);
        ivPlayButton = findViewById(R.id.iv_play_btn);
        ivPlayButton.setOnClickListener(this);
        ivFullScreen = findViewById(R.id.iv_full_screen);
        ivFullScreen.setOnClickListener(this);
        ivStop = findViewById(R.id.iv_stop);
        ivStop.setOnClickListener(this);
        progressLoading = findViewById(R.id.progress_buffering);
        setUpVideoPlayer();
    }

    private void setUpVideoPlayer() {
        // A controller is attached and then cleared with null, so no media controller remains on
        // the view.
        mVideoView.setMediaController(new MediaController(this));
        mVideoView.requestFocus();
        mVideoView.setMediaController(null);
        // When preparing ends, the spinner is hidden and the play button is shown. If startRunning
        // is set, the stop button is shown instead and playback begins at once.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                ivPlayButton.setVisibility(View.VISIBLE);
                progressLoading.setVisibility(View.INVISIBLE);
                // set playing speed to normal
                mp.setPlaybackSpeed(1.0f);
                if (startRunning) {
                    ivPlayButton.setVisibility(View.INVISIBLE);
                    ivStop.setVisibility(View.VISIBLE);
                    mVideoView.start();
                }
            }
        });
        mVideoView.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {
            @Override
            public void onSeekComplete(MediaPlayer mediaPlayer) {

            }
        });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {

                return false;
            }
        });
        mVideoView
                .setOnCompletionListener(new MediaPlayer.OnCompletionListener() {

                    @Override
                    public void onCompletion(MediaPlayer mp) {
                    }
                });
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        mVideoView.setOnBufferingUpdateListener(new MediaPlayer.OnBufferingUpdateListener() {

            @Override
            public void onBufferingUpdate(MediaPlayer mp, int percent) {
            }
        });
        mVideoView.setOnInfoListener(new MediaPlayer.OnInfoListener() {

            @Override
            public boolean onInfo(MediaPlayer mp, int what, int extra) {
                return false;
            }
        });
        // All listeners are registered before the path is set, so they are in place when preparing
        // ends.
        mVideoView.setVideoPath(streamPath);
    }

    @Override
    public void onClick(View v) {
        // Play and stop swap their visibility so only one of them shows at a time. Stop only
        // pauses the player, so a later play resumes the same player.
        if (v == ivPlayButton) {
            if (mVideoView != null) {
                ivPlayButton.setVisibility(View.INVISIBLE);
                mVideoView.start();
                ivStop.setVisibility(View.VISIBLE);
            }
        } else if (v == ivStop) {
            ivPlayButton.setVisibility(View.VISIBLE);
            mVideoView.pause();
            ivStop.setVisibility(View.INVISIBLE);
        } else if (v == ivFullScreen) {
            // Passes whether the stream is playing now, so the other screen can carry on; the
            // no-animation flag suppresses the transition.
            Intent intent = new Intent(this, HomeScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (mVideoView != null) {
                intent.putExtra("is_runing", mVideoView.isPlaying());
            }
            startActivityForResult(intent, REQUEST_FULL_SCREEN);
        }
    }

    @Override
    public void onBackPressed() {
        ActivityCompat.finishAffinity(FullScreenActivity.this);
        finish();
    }

    @Override
    public void finish() {
        // The launching intent is reused as the result, so its extras go back with "is_runing"
        // replaced by the current state; setResult must come before super.finish.
        Intent returnIntent = getIntent();
        if (mVideoView != null) {
            returnIntent.putExtra("is_runing", mVideoView.isPlaying());
        }
        setResult(RESULT_OK, returnIntent);
        super.finish();
    }
}
