/*
 * Drives Home as a paid and an unpaid student, checking for each tap the screen it opens and the
 * extras it passes, then opening the live class video to see its poll arrive. The subject and
 * standard ids are static fields set before Home is built, and the audio and capsule intents carry
 * them on. The second test covers the live class entry's other outcomes: the expired dialog, a
 * toast when the institute has no class, and ConnectionFail with the backend down.
 */
package com.alsavia.entrance_jp.Home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.Home.Videos.Videos2;
import com.alsavia.entrance_jp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class HomeTest extends AppTest {

    @Test
    public void opensAudiosCapsulesAndTheLiveClassWithItsPoll() throws Exception {
        Home.SUBJECT_ID = 2; // as a subject chooser would set them
        Home.STANDARD_ID = 1;
        // Subscribing before Home is built makes the user paid; without it the live class entry
        // shows the expired dialog instead.
        backend.subscribe(PAID, 30);
        Home home = home(PAID);
        Intent audios = tap(home, "Audios");
        assertEquals("Audios", screen(audios));
        // With a default of true, a missing extra fails this check as well as a wrong one.
        assertFalse(audios.getBooleanExtra("isToday", true));
        assertEquals(2, audios.getIntExtra("subject_id", 0));
        assertEquals(1, audios.getIntExtra("standard_id", 0));
        // Here the default is false, so only an explicit true from the today entry passes.
        assertTrue(tap(home, "Today's audios").getBooleanExtra("isToday", false));
        Intent capsules = tap(home, "Capsules");
        assertEquals("Capsule_3", screen(capsules));
        assertEquals(2, capsules.getIntExtra("sub_id", 0));

        Intent live = tap(home, "Live class");
        assertEquals("Videos2", screen(live));
        assertEquals(1, live.getIntExtra("id", 0));
        assertEquals("https://www.youtube.com/watch?v=q7Fv2LmTz0k&t=5s", live.getStringExtra("video_url"));
        assertEquals(1, live.getIntExtra("type", 0));
        // The times are today's date joined to the class's clock times, so the expected strings
        // are built from LocalDate.now().
        assertEquals(LocalDate.now() + " 09:00:00", live.getStringExtra("upload_time"));
        assertEquals(LocalDate.now() + " 10:30:00", live.getStringExtra("end_time"));
        assertEquals(prefs().getString("token", null), live.getStringExtra("token"));
        ActivityController<Videos2> video = Robolectric.buildActivity(Videos2.class, live).setup();
        RecyclerView poll = video.get().findViewById(R.id.pollRV);
        // The poll is fetched in the background, so the test waits until the adapter holds its
        // four options.
        until(() -> poll.getAdapter().getItemCount() == 4);
        video.pause();
    }

    @Test
    public void unpaidSeeTheDialogNoLiveClassToastsAndFailureOpensConnectionFail() throws Exception {
        Home unpaid = home(UNPAID);
        press(unpaid, "Live class");
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpiredUserDialog);
        assertNull(shadowOf(unpaid).getNextStartedActivity());

        backend.subscribe("9876543212", 30);
        Home home = home("9876543212"); // institute 7 has no video class
        press(home, "Live class");
        // The toast comes only after the live class request answers, hence the wait rather than a
        // direct check.
        until(() -> "No live class now".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(home).getNextStartedActivity());
        backendDown();
        assertEquals("ConnectionFail", screen(tap(home, "Live class")));
    }
}
