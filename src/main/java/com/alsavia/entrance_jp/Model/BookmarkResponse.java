/*
 * Gson fills the backend's answer to a bookmark toggle by field name.
 */
package com.alsavia.entrance_jp.Model;

public class BookmarkResponse {
    private boolean status;
    private int bookmark_status;

    public boolean isStatus() {
        return status;
    }

    public int getBookmark_status() {
        return bookmark_status;
    }
}
