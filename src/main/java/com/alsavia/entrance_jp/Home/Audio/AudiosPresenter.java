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

/**
 * Fetches the audio list through Retrofit and reports the outcome to AudiosInterface.
 */
public class AudiosPresenter {
    public void  getAudios(AudiosInterface apiInterface, int sub_id, int chapter_id, int standard_id, int user_id, int institute_id, boolean revision, int revision_chapter_id) {
        ApiInterface apiInterface1 = ApiClient.getClient().create(ApiInterface .class);
        Call<VideosResponse> call;
        // Revision mode calls getTodayAudios, which takes no revision_chapter_id. The other path
        // sends 0 and revision_chapter_id.
        if (revision) {

            call =
                    apiInterface1.getTodayAudios(ApiClient.apiKey, sub_id, chapter_id, standard_id, user_id, institute_id);
        } else {

            call =
                    apiInterface1.getAudios(ApiClient.apiKey, sub_id, chapter_id, standard_id, user_id, institute_id, 0, revision_chapter_id);
        }
        call.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideosResponse> call, @NonNull Response<VideosResponse> response) {
                VideosResponse videosResponse = response.body();
                // A null body or a false status is reported with the same message as a network
                // error, so callers cannot tell them apart.
                if (videosResponse!=null&&videosResponse.getStatus()) {
                    apiInterface.onAudiosSuccess(videosResponse.getVideosResults(),videosResponse);
                }
                else {
                    apiInterface.onAudiosFailure("Something wrong");
                }

            }

            @Override
            public void onFailure(@NonNull Call<VideosResponse> call, @NonNull Throwable t) {
                apiInterface.onAudiosFailure("Something wrong");
            }
        });
    }


    public interface AudiosInterface {
        void onAudiosSuccess(List<VideosResult> videosResults, VideosResponse videosResponse);

        void onAudiosFailure(String message);



    }
}
