/*
 * Answer shared by the audio, today's-audio and live class calls.
 */
package com.alsavia.entrance_jp.Model;

import java.util.List;

public class VideosResponse {
    private boolean status;
    private List<VideosResult> videosResults;

    public boolean getStatus() {
        return status;
    }

    public List<VideosResult> getVideosResults() {
        return videosResults;
    }
}
