/*
 * Wraps three poll requests: fetching a video's poll, submitting an answer, and fetching the rank
 * list. Each method builds a Retrofit service from ApiClient, adds ApiClient.apiKey, enqueues the
 * call asynchronously and reports back through PollsInterface. Only a non-null body whose status
 * flag is true reaches a success callback. Every other outcome, including a transport error,
 * reaches onPollFailure with the same fixed text. The presenter keeps no state, so the calls can
 * be made in any order, and each request answers only to the listener passed with it.
 */
package com.alsavia.entrance_jp.Home.Videos.Poll;

import android.util.Log;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.AppUtils.Constants;
import com.alsavia.entrance_jp.Model.PollResponse;
import com.alsavia.entrance_jp.Model.RankListResponse;
import com.alsavia.entrance_jp.Model.SubmitPollResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

@SuppressWarnings("Duplicates")
public class PollPresenter {

    /**
     * onPollFailure serves all three requests and always gets the same text, so a listener cannot
     * tell from the message which request failed.
     */
    public interface PollsInterface {
        void onPollSuccess(PollResponse pollResponse);
        void onPollFailure(String errorMsg);
        void onSubmitPollSuccess(String msg);
        void onRankListSuccess(RankListResponse rankListResponse);
    }

    public PollPresenter() {
    }

    /**
     * The institute comes from Constants rather than from the caller.
     */
    public void getPoll(PollsInterface pollsInterface,int video_id,int user_id) {
        // A new service proxy is created on every call, because the presenter has no field to
        // reuse one.
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<PollResponse> call = apiService.getPoll(ApiClient.apiKey, video_id, user_id, Constants.INSTITUTE_ID);
        call.enqueue(new Callback<PollResponse>() {
            @Override
            public void onResponse(Call<PollResponse> call, Response<PollResponse> response) {
                // Retrofit leaves body() null for a non-2xx HTTP response, so such a reply takes
                // the failure branch, as does a body whose status is false.
                PollResponse pollResponse = response.body();
                if (pollResponse != null && pollResponse.isStatus()) {
                    pollsInterface.onPollSuccess(pollResponse);
                }else {
                    pollsInterface.onPollFailure("Something wrong");
                }
            }

            @Override
            public void onFailure(Call<PollResponse> call, Throwable t) {
                pollsInterface.onPollFailure("Something wrong");
            }
        });
    }

    /**
     * The API call takes its arguments in a different order from this method: user_id goes after
     * exam_id and question_num, then answer, option and seconds.
     */
    public void submitPoll(PollsInterface pollsInterface,int user_id,String exam_id,String question_num,int answer, String option,int seconds) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        Call<SubmitPollResponse> call = apiService.submitPoll(ApiClient.apiKey, exam_id, question_num, user_id, answer, option,seconds);
        call.enqueue(new Callback<SubmitPollResponse>() {
            @Override
            public void onResponse(Call<SubmitPollResponse> call, Response<SubmitPollResponse> response) {
                SubmitPollResponse submitPollResponse = response.body();
                if (submitPollResponse != null && submitPollResponse.isStatus()) {
                    // Only the server's message string reaches the listener, not the whole
                    // response.
                    pollsInterface.onSubmitPollSuccess(submitPollResponse.getMessage());
                }else {
                    pollsInterface.onPollFailure("Something wrong");
                }
            }

            @Override
            public void onFailure(Call<SubmitPollResponse> call, Throwable t) {
                pollsInterface.onPollFailure("Something wrong");
            }
        });
    }

    public void getRankList(PollsInterface pollsInterface,int user_id,String exam_id) {
        ApiInterface apiService =
                ApiClient.getClient().create(ApiInterface.class);

        // As in getPoll, the institute id comes from Constants, while the exam and user come from
        // the caller.
        Call<RankListResponse> call = apiService.getPollRankList(ApiClient.apiKey, user_id, exam_id, Constants.INSTITUTE_ID);
        Log.e("----- getRankList----","getRankList-----------------");

        Log.e("----- getRankList----","examId-----------------"+exam_id);
        Log.e("----- getRankList----","user_id-----------------"+user_id);
        call.enqueue(new Callback<RankListResponse>() {
            @Override
            public void onResponse(Call<RankListResponse> call, Response<RankListResponse> response) {
                RankListResponse rankListResponse = response.body();

                // The nested checks give the same result as the single combined test in the other
                // two methods: a null body or a false status both end in onPollFailure.
                if (rankListResponse != null ) {
                    if(rankListResponse.getStatus())
                    {
                        pollsInterface.onRankListSuccess(rankListResponse);
                    }
                    else{
                        pollsInterface.onPollFailure("Something wrong");
                    }

                }else {
                    pollsInterface.onPollFailure("Something wrong");
                }

            }

            @Override
            public void onFailure(Call<RankListResponse> call, Throwable t) {
                // A network or conversion error never yields a body, so it gets the same fixed
                // failure text.
                pollsInterface.onPollFailure("Something wrong");
            }
        });
    }
}
