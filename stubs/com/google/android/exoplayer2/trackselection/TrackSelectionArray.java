// Stand-in for the ExoPlayer 2 library: the track selections type passed to EventListener.
package com.google.android.exoplayer2.trackselection;

public class TrackSelectionArray {
}
