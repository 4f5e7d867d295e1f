/*
 * Reports to the backend whether the user is watching a video, with 1 for watching and 0 for not.
 * The call is queued and nothing is returned or passed back to the caller. Both the answer and any
 * failure go only to the debug log.
 */
package com.alsavia.entrance_jp.Home.Videos;

import android.util.Log;

import androidx.annotation.NonNull;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Model.SubmitPollResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Tells the backend whether a video is being watched (1) or not (0). The answer is only logged.
 */
public class Videos2_Presenter {

    public void setVideoViewStatus(int id, int userId, int viewStatus) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<SubmitPollResponse> call = apiInterface.setVideoViewStatus(ApiClient.apiKey, id, userId, viewStatus);
        call.enqueue(new Callback<SubmitPollResponse>() {
            @Override
            public void onResponse(@NonNull Call<SubmitPollResponse> call, @NonNull Response<SubmitPollResponse> response) {
                SubmitPollResponse body = response.body();
                // A watching report that the backend accepts logs as "status 1: true". A null body
                // logs false.
                Log.d("video view status", "status " + viewStatus + ": " + (body != null && body.isStatus()));
            }

            @Override
            public void onFailure(@NonNull Call<SubmitPollResponse> call, @NonNull Throwable t) {
                // Transport errors are logged with the same tag and otherwise ignored.
                Log.d("video view status", "status " + viewStatus + " failed: " + t.getMessage());
            }
        });
    }
}
