/*
 * Main screen that plays the live stream with play, stop and full-screen buttons, and opens the
 * channel's web, social, store and email links. The full-screen button starts FullScreenActivity
 * as a result request and passes the playing state in "is_runing". onActivityResult stores the
 * state that comes back in startRunning. onStart puts the spinner up before the player prepares.
 * onPrepared then either shows the play button or, when startRunning is set, starts playback at
 * once. A playback error shows a retry toast.
 */
package com.cytator.piaghamtv;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.Toast;

import io.vov.vitamio.LibsChecker;
import io.vov.vitamio.MediaPlayer;
import io.vov.vitamio.widget.MediaController;
import io.vov.vitamio.widget.VideoView;

public class HomeScreenActivity extends Activity implements View.OnClickListener {
    /**
     * Sent with the full-screen request and checked in onActivityResult, so only a return from
     * that screen changes startRunning.
     */
    private static final int REQUEST_FULL_SCREEN = 12123;
    private boolean check = true;
    private VideoView mVideoView;
    private String streamPath = "rtmp://203.0.113.10/live/livestream1";
    private ProgressBar progressLoading;
    private ImageView ivPlayButton, ivFullScreen, ivStop;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home_screen);
        if (!LibsChecker.checkVitamioLibs(this))
            return;

        // When the extra is absent, the default false is used, so a first launch waits for the
        // play tap.
        startRunning = getIntent().getBooleanExtra("is_runing", false);
        setScreenViews();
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
        // The controller is attached and then cleared with null, so only this screen's image
        // buttons control playback.
        MediaController mediaController = new MediaController(this);
        mVideoView.setMediaController(mediaController);
        mVideoView.requestFocus();
        mVideoView.setMediaController(null);
        // Exceptions thrown while the views are updated or playback starts are caught and dropped
        // inside the callback.
        mVideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                try {
                    ivPlayButton.setVisibility(View.VISIBLE);
                    progressLoading.setVisibility(View.INVISIBLE);
                    // set playing speed to normal
                    mp.setPlaybackSpeed(1.0f);
                    // startRunning comes from the opening intent's "is_runing" and from
                    // onActivityResult on return from the full-screen screen, so playback resumes
                    // there without a tap.
                    if (startRunning) {
                        ivPlayButton.setVisibility(View.INVISIBLE);
                        ivStop.setVisibility(View.VISIBLE);
                        mVideoView.start();
                    }
                } catch (Exception ex) {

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
        // This second registration replaces the earlier silent listener, so a playback error shows
        // the toast.
        mVideoView.setOnErrorListener(new MediaPlayer.OnErrorListener() {

            @Override
            public boolean onError(MediaPlayer mp,
                                   int what, int extra) {
                Toast.makeText(HomeScreenActivity.this, "Please try again later.", Toast.LENGTH_LONG).show();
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
        // Listeners are registered before the path is set, so they are in place when preparing
        // ends.
        mVideoView.setVideoPath(streamPath);
    }

    /**
     * Taken from "is_runing" when the full-screen screen opens this one; false on first launch,
     * so the stream waits for the play tap after preparing.
     */
    private boolean startRunning = false;

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK return from the full-screen request changes startRunning, and
        // FullScreenActivity.finish always sets RESULT_OK. For example, extras {is_runing=false}
        // give false. A null data makes getExtras throw, and the catch then sets false.
        if (requestCode == REQUEST_FULL_SCREEN) {
            if (resultCode == RESULT_OK) {
                try {
                    if (data.getExtras().getBoolean("is_runing")) {
                        startRunning = true;
                    } else {
                        startRunning = false;
                    }
                } catch (Exception ex) {
                    startRunning = false;
                }
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onBackPressed() {
        // finishAffinity closes this activity and those below it in the task that share its
        // affinity.
        ActivityCompat.finishAffinity(HomeScreenActivity.this);
        finish();
    }

    @Override
    protected void onStart() {
        // Runs on first start and on every return from a screen that hid this one, when the
        // player prepares again. Both buttons stay hidden behind the spinner until onPrepared
        // shows them again.
        ivPlayButton.setVisibility(View.GONE);
        ivStop.setVisibility(View.GONE);
        progressLoading.setVisibility(View.VISIBLE);
        super.onStart();
    }

    @Override
    public void onClick(View v) {
        // Play and stop swap their visibility. Stop only pauses, so play resumes the same player
        // without preparing again.
        if (v == ivPlayButton) {
            if (mVideoView != null) {
                ivPlayButton.setVisibility(View.INVISIBLE);
                mVideoView.start();
                ivStop.setVisibility(View.VISIBLE);
            }
        } else if (v == ivFullScreen) {
            // Passes whether the stream is playing now; FullScreenActivity reads this value before
            // its player prepares.
            Intent intent = new Intent(this, FullScreenActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
            if (mVideoView != null) {
                intent.putExtra("is_runing", mVideoView.isPlaying());
            }
            startActivityForResult(intent, REQUEST_FULL_SCREEN);
        } else if (v == ivStop) {
            ivPlayButton.setVisibility(View.VISIBLE);
            mVideoView.pause();
            ivStop.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * This method and the link methods below take a View they do not use, so a layout onClick
     * attribute can call them. Each one hands its address to whatever app handles ACTION_VIEW for
     * it.
     */
    public void fbClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("https://www.Facebook.com/examplechannel"));
        startActivity(browserIntent);
    }

    public void twitterClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://twitter.com/examplechannel"));
        startActivity(browserIntent);
    }

    /**
     * When no app handles the market scheme, startActivity throws ActivityNotFoundException and
     * the web store page for the same package id opens instead.
     */
    public void playStoreClicked(View view) {
        try {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.cytator.piaghamtv")));
        } catch (ActivityNotFoundException anfe) {
            startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=com.cytator.piaghamtv")));
        }
    }

    public void websiteLinkClicked(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.examplechannel.example/"));
        startActivity(browserIntent);
    }

    public void openEmail(View view) {
        // A SENDTO intent with a mailto URI limits the choices to email apps. The chooser lets the
        // user pick one, with the subject filled in ahead of time.
        Intent mailIntent = new Intent(Intent.ACTION_SENDTO,
                Uri.fromParts("mailto", "contact@examplechannel.example", null));
        mailIntent.putExtra(Intent.EXTRA_SUBJECT,
                "EXTRA_SUBJECT");
        startActivity(Intent.createChooser(mailIntent, "Send email..."));
    }

    public void openYoutube(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://youtube.com/examplechannel"));
        startActivity(browserIntent);
    }

    public void openTunePk(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://tune.pk/user/examplechannel"));
        startActivity(browserIntent);
    }

    public void openinstagram(View view) {
        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse("http://www.Instagram.com/examplechannel"));
        startActivity(browserIntent);
    }
}
