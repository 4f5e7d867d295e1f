// Stand-in for the ExoPlayer 2 library: the track groups type passed to EventListener.
package com.google.android.exoplayer2.source;

public class TrackGroupArray {
}
