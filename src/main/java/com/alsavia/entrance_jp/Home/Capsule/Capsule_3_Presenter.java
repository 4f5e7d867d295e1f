/*
 * Fetches one page of capsules for a subject, chapter, standard and user over Retrofit and reports
 * back through CapsuleResultInterface. The call is enqueued, so getCapsule returns before any
 * result arrives. A body whose status is true goes to onCapsuleResultSuccess; every other outcome
 * goes to onCapsuleResultFailure.
 */
package com.alsavia.entrance_jp.Home.Capsule;

import androidx.annotation.NonNull;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Model.CapsuleResponse;
import com.alsavia.entrance_jp.Model.CapsuleResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class Capsule_3_Presenter {


    public void getCapsule(CapsuleResultInterface capsuleResultInterface, int sub_id, int chapter_id, int standard_id, int user_id, int page) {


        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        // The page number is sent unchanged; the caller counts pages from 0.
        Call<CapsuleResponse> call = apiInterface.getCapsule(ApiClient.apiKey, sub_id, chapter_id, standard_id, user_id, page);

        // Retrofit runs the request off the main thread and posts these callbacks back to it.
        call.enqueue(new Callback<CapsuleResponse>() {
            @Override
            public void onResponse(@NonNull Call<CapsuleResponse> call, @NonNull Response<CapsuleResponse> response) {
                CapsuleResponse capsuleResponse = response.body();
                // A null body (an HTTP error) and a false status are reported with the same
                // message as a network failure.
                if (capsuleResponse != null && capsuleResponse.getStatus()) {
                    capsuleResultInterface.onCapsuleResultSuccess(capsuleResponse.getCapsuleResults(),capsuleResponse);
                }else{
                    capsuleResultInterface.onCapsuleResultFailure("Something wrong");
                }
            }

            @Override
            public void onFailure(@NonNull Call<CapsuleResponse> call, @NonNull Throwable t) {
                // Network errors and exceptions while reading the response land here.
                capsuleResultInterface.onCapsuleResultFailure("Something wrong");
            }
        });
    }


    /**
     * Exactly one of these two callbacks runs for each getCapsule call.
     */
    public interface CapsuleResultInterface {
        void onCapsuleResultSuccess(List<CapsuleResult> capsuleResults,CapsuleResponse capsuleResponse);

        void onCapsuleResultFailure(String message);
    }
}
