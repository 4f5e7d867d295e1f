/*
 * One audio or video entry, as Gson fills it for the VideosResponse calls. Home copies id, sub_id,
 * thumbnail, video_url, heading, description, bookmark_status, end_time, type and upload_time into
 * the extras for Videos2. The setter lets a screen keep a changed bookmark state locally.
 */
package com.alsavia.entrance_jp.Model;

public class VideosResult {
    private int id;
    private int sub_id;
    private String thumbnail;
    private String audio;
    private String heading;
    private String description;
    private String timeStamp;
    private int bookmark_status;
    private String video_url;
    private String upload_time;
    private String end_time;
    private int type;

    public int getId() {
        return id;
    }

    public int getSub_id() {
        return sub_id;
    }

    public String getThumbnail() {
        return thumbnail;
    }

    public String getAudio() {
        return audio;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getTimeStamp() {
        return timeStamp;
    }

    public int getBookmark_status() {
        return bookmark_status;
    }

    /**
     * Updates only this object; the backend is changed through BookmarkPresenter.
     */
    public void setBookmark_status(int bookmark_status) {
        this.bookmark_status = bookmark_status;
    }

    public String getVideo_url() {
        return video_url;
    }

    public String getUpload_time() {
        return upload_time;
    }

    public String getEnd_time() {
        return end_time;
    }

    public int getType() {
        return type;
    }
}
