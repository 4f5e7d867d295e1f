// Stand-in for the ExoPlayer 2 library: a player that plays a media source's Uri with android.media.MediaPlayer.
package com.google.android.exoplayer2;

import android.media.MediaPlayer;

import com.google.android.exoplayer2.source.ExtractorMediaSource;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class SimpleExoPlayer implements ExoPlayer {

    private final MediaPlayer mediaPlayer = new MediaPlayer();
    private final List<EventListener> listeners = new ArrayList<>();
    private boolean playWhenReady;
    private boolean prepared;
    private boolean released;

    SimpleExoPlayer() {
    }

    public void addListener(EventListener listener) {
        listeners.add(listener);
    }

    /** Loads the source's Uri asynchronously; listeners hear STATE_READY once it is prepared. */
    public void prepare(ExtractorMediaSource mediaSource) {
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                if (released)
                    return;
                prepared = true;
                if (playWhenReady)
                    mp.start();
                notifyState();
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                notifyError(new ExoPlaybackException(new IOException("MediaPlayer error " + what + "/" + extra)));
                return true;
            }
        });
        try {
            mediaPlayer.setDataSource(mediaSource.getUri().toString());
        } catch (IOException e) {
            notifyError(new ExoPlaybackException(e));
            return;
        }
        mediaPlayer.prepareAsync();
    }

    /** Starts or pauses a prepared player; before that, decides whether it starts once prepared. */
    public void setPlayWhenReady(boolean playWhenReady) {
        this.playWhenReady = playWhenReady;
        // Before preparation finishes, this only records the flag and tells no listener, whereas
        // ExoPlayer reports the change to its listeners at once.
        if (!prepared || released)
            return;
        if (playWhenReady && !mediaPlayer.isPlaying())
            mediaPlayer.start();
        else if (!playWhenReady && mediaPlayer.isPlaying())
            mediaPlayer.pause();
        notifyState();
    }

    public boolean getPlayWhenReady() {
        return playWhenReady;
    }

    public void release() {
        if (released)
            return;
        released = true;
        prepared = false;
        listeners.clear();
        mediaPlayer.release();
    }

    /**
     * Every report says STATE_READY and playback finishing is never reported, unlike ExoPlayer,
     * which also reports idle, buffering and ended states.
     */
    private void notifyState() {
        for (EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerStateChanged(playWhenReady, STATE_READY);
    }

    private void notifyError(ExoPlaybackException error) {
        for (EventListener listener : new ArrayList<>(listeners))
            listener.onPlayerError(error);
    }
}
