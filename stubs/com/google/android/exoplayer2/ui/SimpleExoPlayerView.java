// Stand-in for the ExoPlayer 2 library: the layout view that holds the player; of the real view's controls it
// draws only a play/pause button, which says "Pause" while the player plays and "Play" while it is paused.
package com.google.android.exoplayer2.ui;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.FrameLayout;

import com.google.android.exoplayer2.SimpleExoPlayer;

public class SimpleExoPlayerView extends FrameLayout {

    private SimpleExoPlayer player;
    private final Button playPauseButton;

    public SimpleExoPlayerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        playPauseButton = new Button(context);
        playPauseButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (player != null)
                    player.setPlayWhenReady(!player.getPlayWhenReady());
                updatePlayPauseButton();
            }
        });
        addView(playPauseButton, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL));
        updatePlayPauseButton();
    }

    public void setPlayer(SimpleExoPlayer player) {
        this.player = player;
        // The owner sets playWhenReady after handing the player over, so the label is read after that.
        post(new Runnable() {
            @Override
            public void run() {
                updatePlayPauseButton();
            }
        });
    }

    private void updatePlayPauseButton() {
        playPauseButton.setText(player != null && player.getPlayWhenReady() ? "Pause" : "Play");
    }
}
