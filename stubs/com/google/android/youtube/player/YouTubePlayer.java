// Stand-in for the YouTube Android player API: the player interface and its listener types.
package com.google.android.youtube.player;

public interface YouTubePlayer {

    void setPlayerStateChangeListener(PlayerStateChangeListener listener);

    void setPlaybackEventListener(PlaybackEventListener listener);

    void setPlayerStyle(PlayerStyle style);

    void cueVideo(String videoId);

    int getDurationMillis();

    int getCurrentTimeMillis();

    void seekToMillis(int millis);

    void seekRelativeMillis(int millis);

    boolean isPlaying();

    void play();

    void pause();

    void release();

    interface Provider {
        void initialize(String developerKey, OnInitializedListener listener);
    }

    interface OnInitializedListener {
        void onInitializationSuccess(Provider provider, YouTubePlayer player, boolean wasRestored);

        void onInitializationFailure(Provider provider, YouTubeInitializationResult result);
    }

    interface PlaybackEventListener {
        void onPlaying();

        void onPaused();

        void onStopped();

        void onBuffering(boolean isBuffering);

        void onSeekTo(int newPositionMillis);
    }

    interface PlayerStateChangeListener {
        void onLoading();

        void onLoaded(String videoId);

        void onAdStarted();

        void onVideoStarted();

        void onVideoEnded();

        void onError(ErrorReason reason);
    }

    /** Passed to onError; this player never fails, so no reason is defined. */
    enum ErrorReason {
    }

    /**
     * Only CHROMELESS is defined, whereas the YouTube API also has DEFAULT and MINIMAL.
     */
    enum PlayerStyle {
        CHROMELESS
    }
}
