package io.vov.vitamio;

/**
 * Stand-in for Vitamio's MediaPlayer, which no registry serves: the platform's player under
 * Vitamio's names. Its listeners take this type.
 */
public class MediaPlayer extends android.media.MediaPlayer {
    private float speed = 1.0f;

    /** Kept until start(): the platform's setPlaybackParams would start a paused player itself. */
    public void setPlaybackSpeed(float speed) {
        this.speed = speed;
    }

    @Override
    public void start() {
        super.start();
        // A speed that is set while the player is already playing waits for the next start(),
        // unlike Vitamio's setPlaybackSpeed, which applies it at once.
        if (speed != 1.0f) {
            setPlaybackParams(getPlaybackParams().setSpeed(speed));
        }
    }

    public interface OnPreparedListener {
        void onPrepared(MediaPlayer mp);
    }

    public interface OnSeekCompleteListener {
        void onSeekComplete(MediaPlayer mp);
    }

    public interface OnErrorListener {
        boolean onError(MediaPlayer mp, int what, int extra);
    }

    public interface OnCompletionListener {
        void onCompletion(MediaPlayer mp);
    }

    public interface OnBufferingUpdateListener {
        void onBufferingUpdate(MediaPlayer mp, int percent);
    }

    public interface OnInfoListener {
        boolean onInfo(MediaPlayer mp, int what, int extra);
    }
}
