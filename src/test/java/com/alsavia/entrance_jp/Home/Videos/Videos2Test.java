/*
 * Exercises the live class player screen, which each test reaches through Home as a paid student,
 * waiting until the duration label shows the loaded video. The tests check the video details and
 * the view status reported to the backend, the play, seek and orientation controls, the end
 * layout, the timed poll with its coloured answers and rank list, and the session check. Local
 * broadcasts with action task and an int type drive the screen from outside: 10 reopens the poll
 * and 9 checks the session. Timers run by advancing the main looper's clock through idle, not by
 * real waiting.
 */
package com.alsavia.entrance_jp.Home.Videos;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageButton;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.ApiClient;
import com.alsavia.entrance_jp.ApiInterface;
import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.R;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;


public class Videos2Test extends AppTest {

    private ActivityController<Videos2> video;

    // unregisters the broadcast receiver, which outlives the test otherwise
    @After
    public void pause() {
        video.pause();
    }

    /** The live class, opened from Home as a signed-in student opens it. */
    private Videos2 open() throws InterruptedException {
        backend.subscribe(PAID, 30);
        video = Robolectric.buildActivity(Videos2.class, tap(home(PAID), "Live class")).setup();
        // Waiting for the ten-minute duration ensures the video is loaded before any control is
        // touched.
        until(() -> text(video.get(), R.id.durationTV).equals("00:10:00"));
        return video.get();
    }

    private static void idle(int seconds) {
        // Runs every posted task and timer that falls due within that many seconds of looper time.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int icon(View button) {
        // Gives the drawable resource the image was created from, so icons compare as R.drawable
        // ids.
        return shadowOf(((ImageButton) button).getDrawable()).getCreatedFromResId();
    }

    private static String text(Videos2 activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static void broadcast(int type) {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication())
                .sendBroadcast(new Intent("task").putExtra("type", type));
    }

    @Test
    public void playsTheCuedVideoAndReportsViewStatus() throws Exception {
        Videos2 activity = open();
        assertEquals("q7Fv2LmTz0k", Videos2.VIDEO_ID); // from .../watch?v=q7Fv2LmTz0k&t=5s
        assertEquals("Live: laws of motion", text(activity, R.id.text1));
        assertEquals("Doubts on Newton's laws, with a poll on the unit of force.", text(activity, R.id.description));
        assertEquals("10:30:00", text(activity, R.id.endTimeTV));
        assertFalse(text(activity, R.id.uploadTime).isEmpty());
        // Opening the class reports view status 1 for video 1 and user 1; pausing later reports 0.
        until(() -> Integer.valueOf(1).equals(backend.viewStatus(1, 1)));

        View play = activity.findViewById(R.id.playBtn);
        play.performClick();
        // Each click toggles the icon: pause while playing, play while paused.
        assertEquals(R.drawable.ic_pause_white_24dp, icon(play));
        play.performClick();
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(play));
        // Paused at the start, one seekForward moves the bar to exactly 10000.
        activity.seekForward(null);
        assertEquals(10000, ((SeekBar) activity.findViewById(R.id.seekBar)).getProgress());

        activity.findViewById(R.id.exitFullScreen).performClick();
        // Clicking exitFullScreen requests landscape; reaching the end sets the sensor orientation
        // back.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, activity.getRequestedOrientation());

        View end = activity.findViewById(R.id.videoEndLyt);
        play.performClick();
        // Playing from the 10 s mark for 590 s reaches the 600 s end, shown as 00:10:00, which
        // brings up the end layout.
        idle(590);
        assertEquals(View.VISIBLE, end.getVisibility());
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR, activity.getRequestedOrientation());
        activity.findViewById(R.id.closeBtn).performClick();
        assertTrue(activity.isFinishing());

        video.pause();
        until(() -> Integer.valueOf(0).equals(backend.viewStatus(1, 1)));
    }

    @Test
    public void pollColoursTheChoiceSubmitsItAndShowsTheRank() throws Exception {
        Videos2 activity = open(); // the poll opens at its first request
        RecyclerView options = activity.findViewById(R.id.pollRV);
        // Waits for laid-out rows, not just a count, since the test clicks child views.
        until(() -> options.getChildCount() > 1);
        assertEquals(4, options.getAdapter().getItemCount());
        // another student answered right in 1 s
        ApiClient.getClient().create(ApiInterface.class)
                .submitPoll(ApiClient.apiKey, "101", "1", 2, 1, "Newton", 1).execute();
        int left = seconds(activity);
        idle(3);
        // The countdown drops once per second, so 3 s of looper time lowers it by exactly 3.
        assertEquals(left - 3, seconds(activity));
        TextView newton = (TextView) options.getChildAt(0);
        assertEquals("Newton", newton.getText());
        newton.performClick();
        // Newton is the poll's right answer, so its background turns green; a wrong choice turns
        // red.
        assertEquals(R.drawable.round_corner_trans_green_bg, background(newton));
        idle(1);
        // One second after an answer the option list hides.
        assertEquals(View.GONE, options.getVisibility());

        // Type 10 makes the screen ask for the poll again, and the list returns while the poll is
        // still open.
        broadcast(10);
        until(() -> options.getVisibility() == View.VISIBLE);
        View joule = options.getChildAt(1);
        joule.performClick();
        assertEquals(R.drawable.round_corner_trans_red_bg, background(joule));

        // After 60 s of looper time the poll window has ended and the screen fetches the rank
        // list.
        idle(60);
        View rankList = activity.findViewById(R.id.rankListLyt);
        until(() -> rankList.getVisibility() == View.VISIBLE);
        assertEquals("2", text(activity, R.id.rankTV)); // 4 s, after the 1 s answer
        assertEquals("Asha Patil", text(activity, R.id.nameTV));
        idle(6);
        // The rank list hides again 6 s after it appears.
        assertEquals(View.GONE, rankList.getVisibility());

        backendDown();
        // With the backend down, asking for the poll again ends in the error toast.
        broadcast(10);
        until(() -> "Something wrong".equals(ShadowToast.getTextOfLatestToast()));
    }

    private static int seconds(Videos2 activity) {
        // The timer text is a number followed by " s".
        return Integer.parseInt(text(activity, R.id.pollTimerTV).replace(" s", ""));
    }

    private static int background(View view) {
        return shadowOf(view.getBackground()).getCreatedFromResId();
    }

    @Test
    public void sessionBroadcastLogsOutOnceTheStoredTokenChanges() throws Exception {
        Videos2 activity = open();
        broadcast(9);
        until(() -> true);
        // Type 9 while the stored token is unchanged starts no screen.
        assertNull(shadowOf(activity).getNextStartedActivity());
        // Storing a new session token makes the same broadcast send the user to Login, flagged as
        // expired.
        signIn(PAID); // a new session token
        broadcast(9);
        Intent login = started(activity);
        assertEquals("Login", screen(login));
        assertTrue(login.getBooleanExtra("isExpiredUser", false));
    }
}
