/*
 * One capsule entry as Gson fills it from the backend's JSON. The setter lets the screen record a
 * new bookmark state, such as the status BookmarkPresenter reports, without fetching the list
 * again.
 */
package com.alsavia.entrance_jp.Model;

public class CapsuleResult {
    private int capsules_id;
    private String heading;
    private String description;
    private String file_name;
    private String sub_name;
    private int bookmark_status;

    public int getCapsules_id() {
        return capsules_id;
    }

    public String getHeading() {
        return heading;
    }

    public String getDescription() {
        return description;
    }

    public String getFile_name() {
        return file_name;
    }

    public String getSub_name() {
        return sub_name;
    }

    public int getBookmark_status() {
        return bookmark_status;
    }

    /**
     * Changes only this local copy; nothing is sent to the backend from here.
     */
    public void setBookmark_status(int bookmark_status) {
        this.bookmark_status = bookmark_status;
    }
}
