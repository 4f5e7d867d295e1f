// Stand-in for the ExoPlayer 2 library: the data source factory handed to ExtractorMediaSource.
package com.google.android.exoplayer2.upstream;

import android.content.Context;

public class DefaultDataSourceFactory {

    public DefaultDataSourceFactory(Context context, String userAgent) {
    }
}
