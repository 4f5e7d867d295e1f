/*
 * Answer to getPollRankList: the user's own rank apart from the full list of rows.
 */
package com.alsavia.entrance_jp.Model;

import java.util.List;

public class RankListResponse {
    private boolean status;
    private RanklistModel rank;
    private List<RanklistModel> ranklistModels;

    public boolean getStatus() {
        return status;
    }

    public RanklistModel getRank() {
        return rank;
    }

    public List<RanklistModel> getRanklistModels() {
        return ranklistModels;
    }
}
