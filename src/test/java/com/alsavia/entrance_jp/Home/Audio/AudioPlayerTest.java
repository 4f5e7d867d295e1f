/*
 * Drives the two audio player screens from the Audios list against the loopback backend, and
 * checks playback through Robolectric's MediaPlayer shadows. Each test starts signed in as the
 * paid seed student with a 30-day subscription, and every MediaPlayer created is recorded so
 * media() can read the newest one. open() taps a row in an Audios list, builds the player from the
 * intent Audios starts, and waits for its progress layout to hide before any assertion runs.
 * Timing checks advance the main looper's clock with idleFor, which relies on AppTest giving every
 * media source 60 seconds. Other tests cover the foreground notification, session broadcasts and
 * NotificationReturn.
 */
package com.alsavia.entrance_jp.Home.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.shadows.ShadowMediaPlayer.State.END;
import static org.robolectric.shadows.ShadowMediaPlayer.State.PAUSED;
import static org.robolectric.shadows.ShadowMediaPlayer.State.STARTED;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.R;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/** AudioPlayer, AudioExoPlayer, the AudioService notification and NotificationReturn. */
public class AudioPlayerTest extends AppTest {

    /**
     * Full seeded description of the first physics audio; players are expected to show its first
     * 99 characters plus "..." until the description is tapped.
     */
    private static final String LAWS = "Newton's three laws with solved examples: inertia, force and acceleration, "
            + "action and reaction on pulleys and inclines.";
    /**
     * Shadows of every MediaPlayer created during a test, in creation order, filled by the create
     * listener set in paidStudent.
     */
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void paidStudent() throws Exception {
        // The listener is set before anything else so every player built later in the test is
        // captured, and the subscription is made before signIn so the signed-in user is already
        // paid.
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
        backend.subscribe(PAID, 30);
        signIn(PAID);
    }

    /** The player a tap on a row of the subject's and chapter's audio list opens. */
    private <T extends Activity> ActivityController<T> open(Class<T> player, int subject, int chapter, int row) throws Exception {
        Audios audios = AudiosTest.open(subject, chapter, false);
        RecyclerView rv = audios.findViewById(R.id.videosRV);
        // Rows appear only after the backend reply is handled on the main looper, so this waits
        // until the wanted row exists before clicking it.
        until(() -> rv.getChildCount() > row);
        rv.getChildAt(row).performClick();
        // The intent Audios started on the click carries the row's details; setup runs the player
        // through create, start and resume.
        ActivityController<T> controller = Robolectric.buildActivity(player, started(audios)).setup();
        // Waiting for the progress layout to become GONE lets later assertions see a prepared,
        // started player rather than race its loading.
        until(() -> controller.get().findViewById(R.id.progressLyt).getVisibility() == View.GONE);
        return controller;
    }

    private ShadowMediaPlayer media() {
        // The newest MediaPlayer, the one the latest player opened; with none created, get(-1)
        // throws.
        return players.get(players.size() - 1);
    }

    private static void idleFor(int seconds) {
        // Advances the main looper's clock and runs callbacks due in that span; idleFor(0) runs
        // only what is already due, such as a seek just requested.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int icon(Activity activity, int id) {
        // Resource id the ImageView's drawable was created from, so icon state can be compared
        // with R.drawable constants.
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void broadcast(Intent intent) throws InterruptedException {
        // Local broadcasts are delivered through the main looper, so until(() -> true) idles it
        // once and the receivers run before the caller asserts.
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent.setAction("task"));
        until(() -> true);
    }

    @Test
    public void playsPausesSeeksRepeatsCutsDescriptionAndReleases() throws Exception {
        ActivityController<AudioPlayer> controller = open(AudioPlayer.class, 1, 1, 0);
        AudioPlayer player = controller.get();
        assertEquals(STARTED, media().getState());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        // The seek bar's maximum equals the 60000 ms duration AppTest gives every media source.
        assertEquals(60000, seekBar.getMax());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));
        assertFalse(player.<TextView>findViewById(R.id.uploadTime).getText().toString().isEmpty());
        idleFor(20);
        // After 20 s of play, forward lands near 30000 and backward back near 20000, each checked
        // within 100 ms once idleFor(0) runs the seek.
        player.seekForward(null);
        idleFor(0);
        assertEquals(30000, media().getCurrentPositionRaw(), 100);
        player.seekBackward(null);
        idleFor(0);
        assertEquals(20000, media().getCurrentPositionRaw(), 100);
        // A user drag (fromUser true) to 40000 moves the player there.
        shadowOf(seekBar).getOnSeekBarChangeListener().onProgressChanged(seekBar, 40000, true);
        idleFor(0);
        assertEquals(40000, media().getCurrentPositionRaw(), 100);

        player.onClickPlay(null);
        assertEquals(PAUSED, media().getState());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(player, R.id.playBtn));
        player.onClickPlay(null);
        assertEquals(STARTED, media().getState());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));

        // With repeat on, the end of the audio starts it again; with it off, playing stops there.
        player.onClickRepeat(null);
        assertEquals(R.drawable.ic_repeat_green_24dp, icon(player, R.id.repeatBtn));
        // Position is about 40 s of 60 when repeat is turned on, so 50 s runs past the end; repeat
        // restarts it and the pause icon stays.
        idleFor(50);
        assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));
        player.onClickRepeat(null);
        assertEquals(R.drawable.ic_repeat_white_24dp, icon(player, R.id.repeatBtn));
        // With repeat off, 70 s is longer than the whole 60 s track, so playback reaches the end
        // and the play icon returns.
        idleFor(70);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(player, R.id.playBtn));

        TextView description = player.findViewById(R.id.description);
        // The collapsed text is 99 characters plus "...", and tapping the description shows it
        // whole.
        assertEquals(LAWS.substring(0, 99) + "...", description.getText().toString());
        player.onClickDescription(null);
        assertEquals(LAWS, description.getText().toString());

        // A pause holds with repeat on, and leaving the screen then releases the player.
        player.onClickRepeat(null);
        // Repeat is on again (third toggle) and the two play taps end in a pause; 70 s later it is
        // still paused, so repeat does not restart a paused track.
        player.onClickPlay(null);
        player.onClickPlay(null);
        idleFor(70);
        assertEquals(PAUSED, media().getState());
        // Taking the activity down to destroyed releases the MediaPlayer, which the shadow reports
        // as END.
        controller.pause().stop().destroy();
        assertEquals(END, media().getState());
    }

    /** A type 1 audio shows its end time on the 24-hour clock, as the backend stores it. */
    @Test
    public void endTimeShowsOnTheTwentyFourHourClock() {
        // Only create() is run, so the end time must already be filled in during onCreate;
        // 15:30:00 stays in 24-hour form.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), AudioPlayer.class).putExtra("description", "")
                .putExtra("type", 1).putExtra("upload_time", "2026-12-17 09:00:00").putExtra("end_time", "2026-12-17 15:30:00");
        TextView endTime = Robolectric.buildActivity(AudioPlayer.class, intent).create().get().findViewById(R.id.endTimeTV);
        assertEquals("15:30:00", endTime.getText().toString());
    }

    @Test
    public void pauseWhilePlayingPostsNotificationWhoseActionsComeBack() throws Exception {
        ActivityController<AudioPlayer> controller = open(AudioPlayer.class, 1, 1, 0);
        // Pausing the activity while audio plays asks for a service start with action
        // action.startforeground.
        controller.pause();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.startforeground", start.getAction());
        // The service is built from that same intent and given a start command so it posts its
        // foreground notification.
        AudioService service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Audio Class", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Laws of motion", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        // The notification carries two actions, PAUSE first and CLOSE second.
        assertEquals("PAUSE", shown.actions[0].title);
        assertEquals("CLOSE", shown.actions[1].title);

        // Delivering the PAUSE action's saved intent as a new intent and resuming pauses playback
        // and shows the play icon.
        controller.newIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).resume();
        assertEquals(PAUSED, media().getState());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(controller.get(), R.id.playBtn));
        controller.pause();
        // Pausing the activity while the audio is already paused starts no service.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        // Playback is resumed before CLOSE is delivered, and the CLOSE intent finishes the
        // activity.
        controller.resume().get().onClickPlay(null);
        controller.newIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void exoPlayerPlaysPausesTogglesDescriptionShowsSendForTextAndReleasesOnStop() throws Exception {
        ActivityController<AudioExoPlayer> controller = open(AudioExoPlayer.class, 1, 1, 1);
        assertEquals(STARTED, media().getState());
        // press returns false until a view reading "Pause" is on screen, so until keeps idling the
        // looper and retries the press.
        until(() -> press(controller.get(), "Pause"));
        assertEquals(PAUSED, media().getState());
        assertTrue(press(controller.get(), "Play"));
        assertEquals(STARTED, media().getState());
        TextView description = controller.get().findViewById(R.id.description);
        String friction = "Static and kinetic friction, the angle of repose, and how friction decides motion on rough "
                + "inclines and curved roads.";
        // The exo player cuts its description at the same 99 characters as AudioPlayer.
        assertEquals(friction.substring(0, 99) + "...", description.getText().toString());
        controller.get().onClickDescription(null);
        assertEquals(friction, description.getText().toString());
        EditText comment = controller.get().findViewById(R.id.addCommentET);
        View send = controller.get().findViewById(R.id.sendBtn);
        // The send button follows the comment text: VISIBLE with text, GONE when empty.
        comment.setText("Clear");
        assertEquals(View.VISIBLE, send.getVisibility());
        comment.setText("");
        assertEquals(View.GONE, send.getVisibility());
        controller.pause().stop();
        // For the exo player, stop alone is enough for the shadow to report END.
        assertEquals(END, media().getState());
        // 100 characters are shown whole
        TextView mole = open(AudioExoPlayer.class, 2, 3, 0).get().findViewById(R.id.description);
        // Chemistry chapter 3's description is exactly 100 characters and is shown whole, so the
        // 99-character cut applies only to longer text.
        assertEquals(100, mole.getText().length());
    }

    /** After a pause and resume, a session broadcast is handled once, by either player. */
    @Test
    public void sessionBroadcastsLogOutOnceTheTokenChangesAndAudioToggles() throws Exception {
        // Row 0 opens AudioPlayer and row 1 AudioExoPlayer; each pass signs in afresh so it starts
        // from a valid session.
        for (int row = 0; row < 2; row++) {
            signIn(PAID);
            Class<? extends Activity> cls = row == 0 ? AudioPlayer.class : AudioExoPlayer.class; // .mp3, .ogg
            ActivityController<? extends Activity> controller = open(cls, 1, 1, row);
            // If a receiver ran twice per broadcast, each "audio" broadcast would toggle twice and
            // leave the state unchanged, so the pause-then-start sequence below shows a single
            // delivery.
            Activity player = controller.pause().resume().get();
            if (player instanceof AudioPlayer) {
                broadcast(new Intent().putExtra("audio", 1));
                assertEquals(PAUSED, media().getState());
                assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(player, R.id.playBtn));
                broadcast(new Intent().putExtra("audio", 1));
                assertEquals(STARTED, media().getState());
                assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));
            }
            // While the session token is unchanged, a type 9 broadcast starts nothing.
            broadcast(new Intent().putExtra("type", 9));
            assertNull(shadowOf(player).getNextStartedActivity());
            // Signing in again gives the backend a new token, so the same broadcast now logs this
            // player out: Login opens with isExpiredUser, user_id is removed and the player
            // finishes.
            signIn(PAID); // a new session token
            broadcast(new Intent().putExtra("type", 9));
            Intent login = started(player);
            assertEquals("Login", screen(login));
            assertTrue(login.getBooleanExtra("isExpiredUser", false));
            // No second screen is started, so the logout ran once.
            assertNull(shadowOf(player).getNextStartedActivity());
            assertFalse(prefs().contains("user_id"));
            assertTrue(player.isFinishing());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void notificationReturnLogsAndFinishes() {
        // Each DO value is logged as the first entry under tag NotificationReturnSlot and the
        // activity finishes during create; resetting the log lets the next pass read its own
        // entry.
        for (String action : new String[]{"volume", "stopNotification"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationReturn.class).putExtra("DO", action);
            assertTrue(Robolectric.buildActivity(NotificationReturn.class, intent).create().get().isFinishing());
            assertEquals(action, ShadowLog.getLogsForTag("NotificationReturnSlot").get(0).msg);
            ShadowLog.reset();
        }
    }
}
