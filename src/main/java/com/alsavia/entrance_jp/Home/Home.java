/*
 * Hub screen whose buttons start the content screens. The audio and capsule buttons pass the
 * static SUBJECT_ID and STANDARD_ID, which as static ints start at 0. The live class button checks
 * expiry first, then posts getLiveClass with the stored ids and branches three ways. A failed or
 * false answer opens ConnectionFail, an empty list toasts, and a non-empty list opens its first
 * video in Videos2 with the stored session token.
 */
package com.alsavia.entrance_jp.Home;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.AppUtils.CommonUtils;
import com.alsavia.entrance_jp.ConnectionFail;
import com.alsavia.entrance_jp.Home.Audio.Audios;
import com.alsavia.entrance_jp.Home.Capsule.Capsule_3;
import com.alsavia.entrance_jp.Home.Videos.Videos2;
import com.alsavia.entrance_jp.Model.VideosResponse;
import com.alsavia.entrance_jp.Model.VideosResult;
import com.alsavia.entrance_jp.R;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Main screen after sign-in: opens the audios (all, or today's), the capsules and the live class.
 */
public class Home extends AppCompatActivity {

    // The subject and standard the content screens request; Capsule_3 reads them.
    public static int SUBJECT_ID, STANDARD_ID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_home);
    }

    /**
     * Both audio buttons go through openAudios and differ only in the isToday flag.
     */
    public void onClickAudios(View view) {
        openAudios(false);
    }

    public void onClickTodayAudios(View view) {
        openAudios(true);
    }

    private void openAudios(boolean isToday) {
        // Audios receives the subject, the standard and whether to list only today's audios.
        startActivity(new Intent(this, Audios.class).putExtra("subject_id", SUBJECT_ID)
                .putExtra("standard_id", STANDARD_ID).putExtra("isToday", isToday));
    }

    public void onClickCapsules(View view) {
        // Only sub_id travels as an extra here, unlike the audio screens.
        startActivity(new Intent(this, Capsule_3.class).putExtra("sub_id", SUBJECT_ID));
    }

    /**
     * Asks the backend for the institute's video class and opens the first one in Videos2. No class
     * toasts and stays here; a failed request opens ConnectionFail. Only while the subscription holds.
     */
    public void onClickLiveClass(View view) {
        // checkUserExpiry has already shown ExpiredUserDialog when it returns false, so nothing
        // more is done.
        if (!CommonUtils.checkUserExpiry(this)) {
            return;
        }
        // Declared final so the anonymous callback can read the token from it later.
        final SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        ApiInterface apiService = ApiClient.getClient().create(ApiInterface.class);
        // A missing user_id or institute_id is sent as 0.
        Call<VideosResponse> call = apiService.getLiveClass(ApiClient.apiKey, preferences.getInt("user_id", 0),
                preferences.getInt("institute_id", 0));
        call.enqueue(new Callback<VideosResponse>() {
            @Override
            public void onResponse(@NonNull Call<VideosResponse> call, @NonNull Response<VideosResponse> response) {
                VideosResponse videosResponse = response.body();
                // A false status is handled like a null body: both open ConnectionFail.
                if (videosResponse == null || !videosResponse.getStatus()) {
                    startActivity(new Intent(Home.this, ConnectionFail.class));
                } else if (videosResponse.getVideosResults() == null || videosResponse.getVideosResults().isEmpty()) {
                    Toast.makeText(Home.this, "No live class now", Toast.LENGTH_SHORT).show();
                } else {
                    // Only the first result is opened. The token is null if none was ever stored.
                    openVideo(videosResponse.getVideosResults().get(0), preferences.getString("token", null));
                }
            }

            @Override
            public void onFailure(@NonNull Call<VideosResponse> call, @NonNull Throwable t) {
                startActivity(new Intent(Home.this, ConnectionFail.class));
            }
        });
    }

    // The extras Videos2 reads, with the session token its "task" broadcast check compares.
    private void openVideo(VideosResult video, String token) {
        Intent intent = new Intent(this, Videos2.class);
        intent.putExtra("id", video.getId());
        intent.putExtra("sub_id", video.getSub_id());
        intent.putExtra("thumbnail", video.getThumbnail());
        intent.putExtra("video_url", video.getVideo_url());
        intent.putExtra("heading", video.getHeading());
        intent.putExtra("description", video.getDescription());
        intent.putExtra("bmStatus", video.getBookmark_status());
        intent.putExtra("end_time", video.getEnd_time());
        intent.putExtra("type", video.getType());
        intent.putExtra("upload_time", video.getUpload_time());
        intent.putExtra("token", token);
        startActivity(intent);
    }
}
