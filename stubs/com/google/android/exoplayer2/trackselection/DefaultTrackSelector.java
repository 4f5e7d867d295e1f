// Stand-in for the ExoPlayer 2 library: the track selector handed to ExoPlayerFactory.
package com.google.android.exoplayer2.trackselection;

public class DefaultTrackSelector {
}
