/*
 * Gson fills the answer to getCapsule; missing fields stay false or null.
 */
package com.alsavia.entrance_jp.Model;

import java.util.List;

public class CapsuleResponse {
    private boolean status;
    private List<CapsuleResult> capsuleResults;

    public boolean getStatus() {
        return status;
    }

    public List<CapsuleResult> getCapsuleResults() {
        return capsuleResults;
    }
}
