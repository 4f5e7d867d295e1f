/*
 * Shows the capsules of one chapter as a list that loads more items as you scroll. onCreate sets
 * up an empty Capsule_3_Adapter and asks Capsule_3_Presenter for page 0. A scroll listener
 * requests the next page when the last row comes into view, guarded by isLoading and isLastPage.
 * onCapsuleResultSuccess appends each page, and a page of fewer than 20 ends paging. A null first
 * page opens PageNotFound, and any failure opens ConnectionFail. The activity also implements
 * BookmarkInterface so that the adapter's bookmark requests have a callback target.
 */
package com.alsavia.entrance_jp.Home.Capsule;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.WindowManager;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;
import com.alsavia.entrance_jp.ConnectionFail;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Home.SideMenu.Bookmark.BookmarkPresenter;
import com.alsavia.entrance_jp.Model.CapsuleResponse;
import com.alsavia.entrance_jp.Model.CapsuleResult;
import com.alsavia.entrance_jp.PageNotFound;
import com.alsavia.entrance_jp.R;

import java.util.ArrayList;
import java.util.List;

public class Capsule_3 extends AppCompatActivity implements Capsule_3_Presenter.CapsuleResultInterface, BookmarkPresenter.BookmarkInterface {
Capsule_3_Presenter capsule_3_presenter;
    Capsule_3_Adapter capsule_3_adapter;
    int course_id;
    /**
     * The page index starts at 0 and is incremented before each further request.
     */
    int page = 0;
    /**
     * isLoading is true from a page request until its callback arrives. Without it, every scroll
     * event near the end would send another request.
     */
    private boolean isLoading = false;
    /**
     * Once this is set, the scroll listener sends no more requests.
     */
    private boolean isLastPage = false;
CapsuleResult capsuleResult;

    CircularProgressBar circularProgressBar;
    int status;

    int chapter_id;
    int sub_id;
    private LinearLayoutManager layoutManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_capsule_3);
        chapter_id = getIntent().getIntExtra("chapter_id", 0);
        circularProgressBar=findViewById(R.id.circularProgressBar);
        circularProgressBar.setVisibility(View.VISIBLE);
        capsuleResult = new CapsuleResult();
        SharedPreferences sharedPreferences = this.getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        int user_id = sharedPreferences.getInt("user_id", 0);
        SharedPreferences coursePreferences = getSharedPreferences("laksya_course_id", Context.MODE_PRIVATE);
        course_id = coursePreferences.getInt("course_id", 0);
        // The list starts empty and grows as each page arrives through addListData.
        capsule_3_adapter = new Capsule_3_Adapter(new ArrayList<CapsuleResult>(),this,user_id);
        capsule_3_presenter = new Capsule_3_Presenter();
        RecyclerView recyclerView = findViewById(R.id.capsule_3RV);
        layoutManager = new LinearLayoutManager(this,LinearLayoutManager.VERTICAL,false);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(capsule_3_adapter);
        int institute_id = sharedPreferences.getInt("institute_id", 0);
        sub_id = getIntent().getIntExtra("sub_id", 0);
        Log.e("cap3 start", "onCreate:  standard_id: "+Home.STANDARD_ID+" sub: "+Home.SUBJECT_ID );

        // FLAG_SECURE blocks screenshots and hides the window's content in the recent-apps view.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
        // load the next page once the end of the list is reached
        recyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(@NonNull RecyclerView recyclerView, int dx, int dy) {
                super.onScrolled(recyclerView, dx, dy);
                if (!isLoading && !isLastPage) {
                    // With 20 items, 6 visible and the first at 14, 6 + 14 >= 20 and the next page
                    // loads.
                    int visibleItemCount = layoutManager.getChildCount();
                    int totalItemCount = layoutManager.getItemCount();
                    int pastVisibleItems = layoutManager.findFirstVisibleItemPosition();
                    if ((visibleItemCount + pastVisibleItems) >= totalItemCount) {
                        // findFirstVisibleItemPosition returns NO_POSITION (-1) while no row is
                        // laid out, and this check stops a request in that state.
                        if (pastVisibleItems >= 0) {
                            page++;
                            // Subject and standard come from static fields of Home, read at the
                            // moment of each request.
                            capsule_3_presenter.getCapsule(Capsule_3.this, Home.SUBJECT_ID, chapter_id, Home.STANDARD_ID, user_id, page);
                            // Setting the flag after enqueue still works. This runs on the main
                            // thread, and the callback is posted there too, so the callback cannot
                            // run before the flag is set.
                            isLoading = true;
                            circularProgressBar.setVisibility(View.VISIBLE);
                        }
                    }
                }
            }
        });

        // This is the first request, for page 0; the progress bar is already showing.
        capsule_3_presenter.getCapsule(Capsule_3.this, Home.SUBJECT_ID, chapter_id, Home.STANDARD_ID, user_id, page);
    }

    public void onClickHome(View view) {
        finish();
    }
    @Override
    public void onCapsuleResultSuccess(List<CapsuleResult> capsuleResults,CapsuleResponse capsuleResponse) {
        Log.e("in caps_3", "onCreate: sub: "+capsuleResult.getSub_name()+"   respo: "+new Gson().toJson(capsuleResponse));

        if (capsuleResults != null) {
            // For example, pages of 20, 20 and 7 items stop paging after the third. If the last
            // page holds exactly 20, one more request is sent, and paging ends when that returns
            // fewer or null.
            if (capsuleResults.size() < 20) {
                isLastPage = true;
            }
            // The cast only holds if the response list is an ArrayList.
            capsule_3_adapter.addListData((ArrayList<CapsuleResult>) capsuleResults);
        } else {
            // A null first page leaves nothing to show, so the screen is replaced. A null later
            // page just ends paging and keeps the rows already loaded.
            if (capsule_3_adapter.getItemCount() == 0) {
                finish();
                startActivity(new Intent(Capsule_3.this, PageNotFound.class));
            } else {
                isLastPage = true;

            }
        }
        circularProgressBar.setVisibility(View.GONE);
        isLoading = false;
    }

    @Override
    public void onCapsuleResultFailure(String message) {
        // Any failure, even on a later page, closes this screen and loses the rows already loaded.
        finish();
        startActivity(new Intent(Capsule_3.this, ConnectionFail.class));
    }

    @Override
    public void onBookmarkSuccess(int bookmark_status) {

    }

    @Override
    public void onBookmarkFailure(String message) {

    }
}
