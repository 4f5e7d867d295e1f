// Stand-in for the YouTube Android player API: the player YouTubePlayerView hands out. It fetches and
// renders nothing; it keeps the cued video, whether it plays, and a position that follows the clock.
package com.google.android.youtube.player;

import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;

class LocalYouTubePlayer implements YouTubePlayer {

    /** Length given to every cued video, since nothing is fetched: 10 minutes. */
    static final int VIDEO_LENGTH_MILLIS = 10 * 60 * 1000;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable endTask = new Runnable() {
        @Override
        public void run() {
            positionMillis = VIDEO_LENGTH_MILLIS;
            playing = false;
            if (stateListener != null)
                stateListener.onVideoEnded();
        }
    };
    private PlayerStateChangeListener stateListener;
    private PlaybackEventListener playbackListener;
    private String videoId;
    private boolean playing;
    private boolean started;
    private boolean released;
    /** Position at playStartUptime while playing, else the current position. */
    private int positionMillis;
    private long playStartUptime;

    @Override
    public void setPlayerStateChangeListener(PlayerStateChangeListener listener) {
        stateListener = listener;
    }

    @Override
    public void setPlaybackEventListener(PlaybackEventListener listener) {
        playbackListener = listener;
    }

    /**
     * The style is ignored here, whereas the YouTube player applies it to its controls.
     */
    @Override
    public void setPlayerStyle(PlayerStyle style) {
    }

    /**
     * Loading and loaded are reported at once, before this returns, rather than after the video is
     * fetched as in the YouTube player.
     */
    @Override
    public void cueVideo(String videoId) {
        if (released)
            return;
        handler.removeCallbacks(endTask);
        this.videoId = videoId;
        playing = false;
        started = false;
        positionMillis = 0;
        if (stateListener != null) {
            stateListener.onLoading();
            stateListener.onLoaded(videoId);
        }
    }

    @Override
    public int getDurationMillis() {
        return videoId == null ? 0 : VIDEO_LENGTH_MILLIS;
    }

    @Override
    public int getCurrentTimeMillis() {
        if (!playing)
            return positionMillis;
        long position = positionMillis + SystemClock.uptimeMillis() - playStartUptime;
        return (int) Math.min(position, VIDEO_LENGTH_MILLIS);
    }

    @Override
    public void seekToMillis(int millis) {
        if (videoId == null || released)
            return;
        positionMillis = Math.max(0, Math.min(millis, VIDEO_LENGTH_MILLIS));
        if (playing) {
            playStartUptime = SystemClock.uptimeMillis();
            scheduleEnd();
        }
        if (playbackListener != null)
            playbackListener.onSeekTo(positionMillis);
    }

    @Override
    public void seekRelativeMillis(int millis) {
        seekToMillis(getCurrentTimeMillis() + millis);
    }

    @Override
    public boolean isPlaying() {
        return playing;
    }

    @Override
    public void play() {
        if (videoId == null || released || playing)
            return;
        // Playing at the end starts the video again.
        if (positionMillis >= VIDEO_LENGTH_MILLIS)
            positionMillis = 0;
        playing = true;
        playStartUptime = SystemClock.uptimeMillis();
        scheduleEnd();
        if (playbackListener != null)
            playbackListener.onPlaying();
        if (!started) {
            started = true;
            if (stateListener != null)
                stateListener.onVideoStarted();
        }
    }

    @Override
    public void pause() {
        if (!playing || released)
            return;
        positionMillis = getCurrentTimeMillis();
        playing = false;
        handler.removeCallbacks(endTask);
        if (playbackListener != null)
            playbackListener.onPaused();
    }

    @Override
    public void release() {
        // Later calls are then quietly ignored, whereas the YouTube player throws
        // IllegalStateException once released.
        released = true;
        playing = false;
        handler.removeCallbacks(endTask);
        stateListener = null;
        playbackListener = null;
    }

    private void scheduleEnd() {
        handler.removeCallbacks(endTask);
        handler.postDelayed(endTask, VIDEO_LENGTH_MILLIS - positionMillis);
    }
}
