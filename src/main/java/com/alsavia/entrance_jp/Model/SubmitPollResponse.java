/*
 * Status and message returned by the report, submit_poll and video view calls.
 */
package com.alsavia.entrance_jp.Model;

public class SubmitPollResponse {
    private boolean status;
    private String message;

    public boolean isStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }
}
