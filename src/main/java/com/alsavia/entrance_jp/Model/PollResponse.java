/*
 * One poll question from getPoll. The times are kept as strings, exactly as the backend sent them.
 */
package com.alsavia.entrance_jp.Model;

import java.util.List;

public class PollResponse {
    private boolean status;
    private List<String> options;
    private String answer;
    /**
     * Sent back unchanged as exam_id in submitPoll and getPollRankList.
     */
    private String examId;
    private String questionNum;
    private String startTime;
    private String endTime;

    public boolean isStatus() {
        return status;
    }

    public List<String> getOptions() {
        return options;
    }

    public String getAnswer() {
        return answer;
    }

    public String getExamId() {
        return examId;
    }

    public String getQuestionNum() {
        return questionNum;
    }

    public String getStartTime() {
        return startTime;
    }

    public String getEndTime() {
        return endTime;
    }
}
