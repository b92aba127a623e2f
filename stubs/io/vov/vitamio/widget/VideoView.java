package io.vov.vitamio.widget;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.SurfaceView;

import java.io.IOException;

import io.vov.vitamio.MediaPlayer;

/**
 * Stand-in for Vitamio's VideoView, which no registry serves. It hands the stream to the
 * platform's player and draws no frames. While the activity that holds it is stopped the stream is
 * let go, and when that activity starts again the same path is prepared again, so the
 * OnPreparedListener fires after every return.
 */
public class VideoView extends SurfaceView {
    private final MediaPlayer player = new MediaPlayer();
    private MediaPlayer.OnErrorListener onError;
    private String path;
    private boolean stopped;

    public VideoView(Context context, AttributeSet attrs) {
        // The context is cast to Activity, so building the view with any other context throws
        // ClassCastException. Vitamio's VideoView accepts any Context.
        super(context, attrs);
        ((Activity) context).getApplication().registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                if (activity == getContext() && stopped) {
                    stopped = false;
                    open();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (activity == getContext()) {
                    player.reset();
                    stopped = true;
                }
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
                if (activity == getContext()) {
                    player.release();
                    activity.getApplication().unregisterActivityLifecycleCallbacks(this);
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }
        });
    }

    /**
     * The controller is ignored here, whereas Vitamio attaches it to the view.
     */
    public void setMediaController(MediaController controller) {
    }

    public void setOnPreparedListener(MediaPlayer.OnPreparedListener l) {
        player.setOnPreparedListener(mp -> l.onPrepared(player));
    }

    public void setOnSeekCompleteListener(MediaPlayer.OnSeekCompleteListener l) {
        player.setOnSeekCompleteListener(mp -> l.onSeekComplete(player));
    }

    public void setOnErrorListener(MediaPlayer.OnErrorListener l) {
        onError = l;
        player.setOnErrorListener((mp, what, extra) -> l.onError(player, what, extra));
    }

    public void setOnCompletionListener(MediaPlayer.OnCompletionListener l) {
        player.setOnCompletionListener(mp -> l.onCompletion(player));
    }

    public void setOnBufferingUpdateListener(MediaPlayer.OnBufferingUpdateListener l) {
        player.setOnBufferingUpdateListener((mp, percent) -> l.onBufferingUpdate(player, percent));
    }

    public void setOnInfoListener(MediaPlayer.OnInfoListener l) {
        player.setOnInfoListener((mp, what, extra) -> l.onInfo(player, what, extra));
    }

    /** Prepares the path asynchronously; the OnPreparedListener fires when it is ready. */
    public void setVideoPath(String path) {
        this.path = path;
        open();
    }

    private void open() {
        try {
            player.setDataSource(path);
            player.prepareAsync();
        } catch (IOException e) {
            if (onError != null) {
                onError.onError(player, MediaPlayer.MEDIA_ERROR_UNKNOWN, MediaPlayer.MEDIA_ERROR_IO);
            }
        }
    }

    public void start() {
        // This starts the player at once, whatever its state, whereas Vitamio holds a start until
        // preparing has ended.
        player.start();
    }

    public void pause() {
        player.pause();
    }

    public boolean isPlaying() {
        return player.isPlaying();
    }
}
