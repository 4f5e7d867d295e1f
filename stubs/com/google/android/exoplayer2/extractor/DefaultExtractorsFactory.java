// Stand-in for the ExoPlayer 2 library: the extractors factory handed to ExtractorMediaSource.
package com.google.android.exoplayer2.extractor;

public class DefaultExtractorsFactory {
}
