// Stand-in for the YouTube Android player API: the reason passed to OnInitializedListener.onInitializationFailure.
package com.google.android.youtube.player;

public final class YouTubeInitializationResult {

    private YouTubeInitializationResult() {
    }
}
