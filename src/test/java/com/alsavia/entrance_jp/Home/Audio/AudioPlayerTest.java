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
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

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

    private static final String LONG = "Newton's laws explained from first principles, with worked examples on "
            + "pulleys, inclines and friction for the exam.";
    private final List<ShadowMediaPlayer> players = new ArrayList<>();

    @Before
    public void watchPlayers() {
        ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
    }

    /** The player opened as a row tap opens it, with the session token it was opened in. */
    private <T extends Activity> ActivityController<T> open(Class<T> player, String description) throws Exception {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), player).putExtra("id", 1)
                .putExtra("video_url", "lesson1.mp3").putExtra("heading", "Laws of motion")
                .putExtra("description", description).putExtra("token", "t1").putExtra("type", 1)
                .putExtra("upload_time", "2026-01-05 09:00:00").putExtra("end_time", "2026-01-05 10:30:00");
        ActivityController<T> controller = Robolectric.buildActivity(player, intent).setup();
        until(() -> controller.get().findViewById(R.id.progressLyt).getVisibility() == View.GONE);
        return controller;
    }

    private ShadowMediaPlayer media() {
        return players.get(players.size() - 1);
    }

    private static void idleFor(int seconds) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
    }

    private static int icon(Activity activity, int id) {
        return shadowOf(((ImageView) activity.findViewById(id)).getDrawable()).getCreatedFromResId();
    }

    private static void broadcast(Intent intent) throws InterruptedException {
        LocalBroadcastManager.getInstance(RuntimeEnvironment.getApplication()).sendBroadcast(intent.setAction("task"));
        until(() -> true);
    }

    @Test
    public void playsPausesSeeksRepeatsAndCutsDescription() throws Exception {
        signIn(1, 1, 365);
        AudioPlayer player = open(AudioPlayer.class, LONG).get();
        assertEquals(STARTED, media().getState());
        SeekBar seekBar = player.findViewById(R.id.seekBar);
        assertEquals(60000, seekBar.getMax());
        assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));
        assertEquals("10:30:00", player.<TextView>findViewById(R.id.endTimeTV).getText().toString());
        assertFalse(player.<TextView>findViewById(R.id.uploadTime).getText().toString().isEmpty());
        idleFor(20);
        player.seekForward(null);
        idleFor(0);
        assertEquals(30000, media().getCurrentPositionRaw(), 100);
        player.seekBackward(null);
        idleFor(0);
        assertEquals(20000, media().getCurrentPositionRaw(), 100);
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
        idleFor(50);
        assertEquals(R.drawable.ic_pause_white_24dp, icon(player, R.id.playBtn));
        player.onClickRepeat(null);
        assertEquals(R.drawable.ic_repeat_white_24dp, icon(player, R.id.repeatBtn));
        idleFor(70);
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(player, R.id.playBtn));

        TextView description = player.findViewById(R.id.description);
        assertEquals(LONG.substring(0, 99) + "...", description.getText().toString());
        player.onClickDescription(null);
        assertEquals(LONG, description.getText().toString());
        assertEquals(LONG.substring(0, 100), open(AudioPlayer.class, LONG.substring(0, 100)).get()
                .<TextView>findViewById(R.id.description).getText().toString());
    }

    @Test
    public void pauseWhilePlayingPostsNotificationWhoseActionsComeBack() throws Exception {
        signIn(1, 1, 365);
        ActivityController<AudioPlayer> controller = open(AudioPlayer.class, "Short");
        controller.pause();
        Intent start = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals("action.startforeground", start.getAction());
        AudioService service = Robolectric.buildService(AudioService.class, start).create().startCommand(0, 1).get();
        Notification shown = shadowOf(service).getLastForegroundNotification();
        assertEquals("Audio Class", shown.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Laws of motion", shown.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("PAUSE", shown.actions[0].title);
        assertEquals("CLOSE", shown.actions[1].title);

        controller.newIntent(shadowOf(shown.actions[0].actionIntent).getSavedIntent()).resume();
        assertEquals(PAUSED, media().getState());
        assertEquals(R.drawable.ic_play_arrow_white_24dp, icon(controller.get(), R.id.playBtn));
        controller.pause();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());

        controller.resume().get().onClickPlay(null);
        controller.newIntent(shadowOf(shown.actions[1].actionIntent).getSavedIntent());
        assertTrue(controller.get().isFinishing());
    }

    @Test
    public void exoPlayerPlaysTogglesDescriptionShowsSendForTextAndReleasesOnStop() throws Exception {
        signIn(1, 1, 365);
        ActivityController<AudioExoPlayer> controller = open(AudioExoPlayer.class, LONG);
        assertEquals(STARTED, media().getState());
        TextView description = controller.get().findViewById(R.id.description);
        assertEquals(LONG.substring(0, 99) + "...", description.getText().toString());
        controller.get().onClickDescription(null);
        assertEquals(LONG, description.getText().toString());
        EditText comment = controller.get().findViewById(R.id.addCommentET);
        View send = controller.get().findViewById(R.id.sendBtn);
        comment.setText("Clear");
        assertEquals(View.VISIBLE, send.getVisibility());
        comment.setText("");
        assertEquals(View.GONE, send.getVisibility());
        controller.pause().stop();
        assertEquals(END, media().getState());
    }

    @Test
    public void staleTokenLogsOutAndAudioExtraPauses() throws Exception {
        for (Class<? extends Activity> cls : new Class[]{AudioPlayer.class, AudioExoPlayer.class}) {
            SharedPreferences prefs = signIn(1, 1, 365);
            ActivityController<? extends Activity> controller = open(cls, "Short");
            Activity player = controller.get();
            if (player instanceof AudioPlayer) {
                broadcast(new Intent().putExtra("audio", 1));
                assertEquals(PAUSED, media().getState());
            }
            broadcast(new Intent().putExtra("type", 9));
            assertNull(shadowOf(player).getNextStartedActivity());
            prefs.edit().putString("token", "t2").commit();
            broadcast(new Intent().putExtra("type", 9));
            Intent login = started(player);
            assertEquals("Login", screen(login));
            assertTrue(login.getBooleanExtra("isExpiredUser", false));
            assertFalse(prefs.contains("user_id"));
            assertTrue(player.isFinishing());
            controller.pause().stop().destroy();
        }
    }

    @Test
    public void notificationReturnLogsAndFinishes() {
        for (String action : new String[]{"volume", "stopNotification"}) {
            Intent intent = new Intent(RuntimeEnvironment.getApplication(), NotificationReturn.class).putExtra("DO", action);
            assertTrue(Robolectric.buildActivity(NotificationReturn.class, intent).create().get().isFinishing());
            assertEquals(action, ShadowLog.getLogsForTag("NotificationReturnSlot").get(0).msg);
            ShadowLog.reset();
        }
    }
}
