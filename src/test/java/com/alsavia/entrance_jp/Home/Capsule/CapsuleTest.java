/*
 * Tests the capsule chapter list (Capsule_3) and detail screen (Capsule_4) against the loopback
 * backend, signed in as the paid seed student. open() sets Home's static SUBJECT_ID and
 * STANDARD_ID and then builds the list with the chapter as an extra. Covered are paged loading on
 * scroll, routing of unknown chapters and failed requests, bookmarking, the report menu and
 * opening one capsule.
 */
package com.alsavia.entrance_jp.Home.Capsule;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import okhttp3.Dispatcher;
import okhttp3.OkHttpClient;

public class CapsuleTest extends AppTest {

    @Before
    public void signInStudent() throws Exception {
        signIn(PAID);
    }

    private static Capsule_3 open(int chapter) {
        // Set before the build so the activity created by setup sees them.
        Home.SUBJECT_ID = 1;
        Home.STANDARD_ID = 1;
        return Robolectric.buildActivity(Capsule_3.class, new Intent(RuntimeEnvironment.getApplication(),
                Capsule_3.class).putExtra("chapter_id", chapter)).setup().get();
    }

    private static RecyclerView list(Capsule_3 activity) throws InterruptedException {
        RecyclerView rv = activity.findViewById(R.id.capsule_3RV);
        // Waits for both adapter items and laid-out child views, since the adapter can hold items
        // before layout adds rows.
        until(() -> rv.getAdapter().getItemCount() > 0 && rv.getChildCount() > 0);
        return rv;
    }

    @Test
    public void loadsNextPageOnScrollUntilAShortPage() throws Exception {
        // Chapter 1 has 25 capsules: a first page of 20, then 5 more once the last row is reached;
        // the short page ends paging, so further scrolling sends no request and the spinner stays
        // hidden.
        Capsule_3 activity = open(1);
        RecyclerView rv = list(activity);
        View spinner = activity.findViewById(R.id.circularProgressBar);
        assertEquals(20, rv.getAdapter().getItemCount());
        assertEquals(View.GONE, spinner.getVisibility()); // no request before the end is reached
        rv.scrollToPosition(19);
        until(() -> rv.getAdapter().getItemCount() == 25);
        assertEquals(View.GONE, spinner.getVisibility());
        rv.scrollBy(0, 10000); // to the end of the short page: no request
        assertEquals(View.GONE, spinner.getVisibility());
    }

    @Test
    public void unknownChapterOpensPageNotFoundAndHttpErrorOrFailureConnectionFail() throws Exception {
        // Chapter 99 opens PageNotFound; a base url under moved/ gets a 404 with no body, a closed
        // port fails to connect, and both open ConnectionFail.
        assertEquals("PageNotFound", screen(started(open(99))));
        System.setProperty("api.base.url", backend.baseUrl() + "moved/"); // answered 404, no body
        assertEquals("ConnectionFail", screen(started(open(1))));
        backendDown();
        assertEquals("ConnectionFail", screen(started(open(1))));
    }

    @Test
    public void rowBookmarksReportsAndOpensCapsule4() throws Exception {
        Capsule_3 activity = open(1);
        RecyclerView rv = list(activity);
        assertEquals(R.drawable.bookmark_first_24, icon(rv));
        rv.getChildAt(0).findViewById(R.id.bookmark).performClick();
        assertEquals(R.drawable.bookmark_24, icon(rv));
        // Waits until ApiClient's OkHttp dispatcher has no running calls, so the bookmark request
        // has finished before a fresh list is loaded and checked.
        Dispatcher calls = ((OkHttpClient) ApiClient.getClient().callFactory()).dispatcher();
        until(() -> calls.runningCallsCount() == 0);
        assertEquals(R.drawable.bookmark_24, icon(list(open(1))));

        // Menu item 0 opens ExamPopup for content 1 with type 3.
        rv.getChildAt(0).findViewById(R.id.more).performClick();
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        menu.performItemClick(null, 0, 0);
        Intent report = started(activity);
        assertEquals("ExamPopup", screen(report));
        assertEquals(1, report.getIntExtra("con_id", 0));
        assertEquals(3, report.getIntExtra("type", 0));

        // Tapping the row opens Capsule_4 with that capsule's heading and description, and its
        // back button finishes it.
        rv.getChildAt(0).performClick();
        Capsule_4 capsule = Robolectric.buildActivity(Capsule_4.class, started(activity)).setup().get();
        assertEquals("Units and measurement", text(capsule, R.id.heading));
        assertEquals("Key points on units and measurement.", text(capsule, R.id.description));
        capsule.onClickBack(null);
        assertTrue(capsule.isFinishing());
    }

    private static String text(Capsule_4 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static int icon(RecyclerView rv) throws InterruptedException {
        // Waits out any pending layout so the holder at position 0 shows the latest binding before
        // its bookmark drawable's resource id is read.
        until(() -> !rv.isLayoutRequested());
        ImageButton b = rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.bookmark);
        return shadowOf(b.getDrawable()).getCreatedFromResId();
    }
}
