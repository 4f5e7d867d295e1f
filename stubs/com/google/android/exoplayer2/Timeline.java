// Stand-in for the ExoPlayer 2 library: the media timeline type passed to EventListener.
package com.google.android.exoplayer2;

public class Timeline {
}
