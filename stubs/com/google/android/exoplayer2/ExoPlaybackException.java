// Stand-in for the ExoPlayer 2 library: a playback error reported to EventListener.onPlayerError.
package com.google.android.exoplayer2;

public class ExoPlaybackException extends Exception {

    ExoPlaybackException(Throwable cause) {
        super(cause);
    }
}
