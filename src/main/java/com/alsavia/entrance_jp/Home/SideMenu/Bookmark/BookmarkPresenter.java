/*
 * Toggles the bookmark of one item through a single backend call and reports the outcome to the
 * caller's BookmarkInterface. On a true status, onBookmarkSuccess receives the bookmark_status the
 * backend returns. A null body, a false status and a transport failure all reach onBookmarkFailure
 * with the same fixed text. Retrofit on Android runs these callbacks on the main thread.
 */
package com.alsavia.entrance_jp.Home.SideMenu.Bookmark;

import androidx.annotation.NonNull;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.Model.BookmarkResponse;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

/**
 * Toggles the bookmark of an item (type 5 audio, 3 capsule) and reports the new status.
 */
public class BookmarkPresenter {

    /**
     * A new service is created for each call. The result arrives later through the interface, not
     * as a return value.
     */
    public void getBmStatus(BookmarkInterface bookmarkInterface, int user_id, int type, String con_id) {
        ApiInterface apiInterface = ApiClient.getClient().create(ApiInterface.class);
        Call<BookmarkResponse> call = apiInterface.bookmark(ApiClient.apiKey, user_id, type, con_id);
        call.enqueue(new Callback<BookmarkResponse>() {
            @Override
            public void onResponse(@NonNull Call<BookmarkResponse> call, @NonNull Response<BookmarkResponse> response) {
                BookmarkResponse bookmarkResponse = response.body();
                if (bookmarkResponse != null && bookmarkResponse.isStatus()) {
                    // The status comes from the backend's answer, not from flipping the caller's
                    // current value.
                    bookmarkInterface.onBookmarkSuccess(bookmarkResponse.getBookmark_status());
                } else {
                    bookmarkInterface.onBookmarkFailure("Something wrong");
                }
            }

            @Override
            public void onFailure(@NonNull Call<BookmarkResponse> call, @NonNull Throwable t) {
                bookmarkInterface.onBookmarkFailure("Something wrong");
            }
        });
    }

    /**
     * Implemented by the screen that shows the bookmark state.
     */
    public interface BookmarkInterface {
        void onBookmarkSuccess(int status);

        void onBookmarkFailure(String message);
    }
}
