/*
 * Lists the audio items for a subject, chapter and standard taken from the launching intent.
 * onCreate reads the user's ids and payment and ad flags from preferences, shows two banner ads
 * for unpaid users with ads enabled, and attaches an empty AudiosAdapter to a vertical
 * RecyclerView. It then asks AudiosPresenter for the list, with this activity passed as the
 * callback target. A list fills the adapter and hides the spinner, a null list replaces the screen
 * with PageNotFound, and a failure replaces it with ConnectionFail. The bookmark callbacks do
 * nothing.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.WindowManager;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.alsavia.entrance_jp.ConnectionFail;
import com.alsavia.entrance_jp.Home.SideMenu.Bookmark.BookmarkPresenter;
import com.alsavia.entrance_jp.Model.VideosResponse;
import com.alsavia.entrance_jp.Model.VideosResult;
import com.alsavia.entrance_jp.PageNotFound;
import com.alsavia.entrance_jp.R;

import java.util.ArrayList;
import java.util.List;

public class Audios extends AppCompatActivity implements AudiosPresenter.AudiosInterface, BookmarkPresenter.BookmarkInterface {

    AudiosAdapter adapter;
    AudiosPresenter presenter;
    CircularProgressBar circularProgressBar;
    private boolean isToday;
    private int chapterId, standardId, subjectId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        SharedPreferences userDetails = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        int paymentStatus = userDetails.getInt("payment_status", 0);
        int adStatus = userDetails.getInt("ad_status", 0);

        // Ads load only when payment_status is not 1 and ad_status is 1; e.g. payment 0 with ads 1
        // loads both banners, while payment 1 shows none whatever ad_status is.
        if (paymentStatus != 1 && adStatus == 1) {
            AdView adView = findViewById(R.id.adViewTop);
            adView.setVisibility(View.VISIBLE);
            AdRequest adRequest = new AdRequest.Builder().build();
            adView.loadAd(adRequest);

            AdView adViewBottom = findViewById(R.id.adViewBottom);
            adViewBottom.setVisibility(View.VISIBLE);
            AdRequest adRequest2 = new AdRequest.Builder().build();
            adViewBottom.loadAd(adRequest2);
        }

        circularProgressBar = findViewById(R.id.circularProgressBar);
        // The spinner stays visible until onAudiosSuccess hides it.
        circularProgressBar.setVisibility(View.VISIBLE);

        // Starts empty; onAudiosSuccess supplies the rows.
        adapter = new AudiosAdapter(new ArrayList<>(), this);

        presenter = new AudiosPresenter();
        SharedPreferences preferences = getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        int userId = preferences.getInt("user_id", 0);
        int instituteId = preferences.getInt("institute_id", 0);
        subjectId = getIntent().getIntExtra("subject_id", 0);
        standardId = getIntent().getIntExtra("standard_id", 0);
        chapterId = getIntent().getIntExtra("chapter_id", 0);
        isToday = getIntent().getBooleanExtra("isToday", false);
        // videoType defaults to 1 when the extra is absent, while the ids default to 0.
        int videoType = getIntent().getIntExtra("videoType", 1);


        RecyclerView videosRV = findViewById(R.id.videosRV);
        videosRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        videosRV.setAdapter(adapter);

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // This activity, which implements AudiosInterface, is passed first, and isToday and
        // videoType go along with the ids.
        presenter.getAudios(this, subjectId, chapterId, standardId, userId, instituteId, isToday, videoType);
    }


    public void onClickHome(View view) {
        finish();
    }


    @Override
    public void onAudiosSuccess(List<VideosResult> listData, VideosResponse videosResponse) {
        if (listData != null) {
            // setListData takes an ArrayList, so the list must be an ArrayList at runtime for this
            // cast to succeed.
            adapter.setListData((ArrayList<VideosResult>) listData);
        } else {
            // A null list closes this screen and opens PageNotFound; the spinner is still hidden
            // below.
            finish();
            startActivity(new Intent(this, PageNotFound.class));
        }

        circularProgressBar.setVisibility(View.GONE);
    }

    @Override
    public void onAudiosFailure(String t) {
        // Any failure closes this screen and opens ConnectionFail in its place.
        finish();
        startActivity(new Intent(this, ConnectionFail.class));
    }

    @Override
    public void onBookmarkSuccess(int status) {

    }

    @Override
    public void onBookmarkFailure(String t) {

    }


}
