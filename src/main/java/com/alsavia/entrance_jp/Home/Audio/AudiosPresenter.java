/*
 * Fetches a list of audios over Retrofit and reports the outcome through AudiosInterface.
 * getAudios picks one of two endpoints by isToday and enqueues the call asynchronously. A body
 * whose status is true is passed to onAudiosSuccess with its results; anything else calls
 * onAudiosFailure with a fixed message.
 */
package com.alsavia.entrance_jp.Home.Audio;

import androidx.annotation.NonNull;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Model.VideosResponse;
import com.alsavia.entrance_jp.Model.VideosResult;

import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class AudiosPresenter {
    public void  getAudios(AudiosInterface audiosInterface, int sub_id, int chapter_id, int standard_id, int user_id, int institute_id, boolean isToday, int video_type) {
        // A fresh ApiInterface is created from ApiClient's client on each call.
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface .class);
        Call<VideosResponse> call;
        // Today's audios come from getTodayAudios, which takes no video_type. The other path
        // sends revision 0 and video_type.
        if (isToday) {

            call =
                    apiInterface.getTodayAudios(ApiClient.apiKey, sub_id, chapter_id, standard_id, user_id, institute_id);
        } else {

            call =
                    apiInterface.getAudios(ApiClient.apiKey, sub_id, chapter_id, standard_id, user_id, institute_id, 0, video_type);
        }
        // enqueue returns at once; on Android, Retrofit delivers the callbacks on the main thread.
        call.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideosResponse> call, @NonNull Response<VideosResponse> response) {
                VideosResponse videosResponse = response.body();
                // Retrofit gives a null body for an error status code. That case and a false
                // status both take the failure path.
                if (videosResponse!=null&&videosResponse.getStatus()) {
                    audiosInterface.onAudiosSuccess(videosResponse.getVideosResults(),videosResponse);
                }
                else {
                    audiosInterface.onAudiosFailure("Something wrong");
                }

            }

            @Override
            public void onFailure(@NonNull Call<VideosResponse> call, @NonNull Throwable t) {
                audiosInterface.onAudiosFailure("Something wrong");
            }
        });
    }


    /**
     * The caller gets exactly one of these two callbacks for each getAudios call.
     */
    public interface AudiosInterface {
        void onAudiosSuccess(List<VideosResult> videosResults, VideosResponse videosResponse);

        void onAudiosFailure(String message);



    }
}
