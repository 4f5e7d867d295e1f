/*
 * Plays one remote audio file with a seek bar, 10-second jumps, a repeat toggle and an expandable
 * description, and shows its heading, thumbnail and upload time from the launching intent.
 * onCreate reads the extras and starts an asynchronous MediaPlayer prepare. onPrepared starts
 * playback and a CountDownTimer that moves the seek bar and the time labels once a second.
 * Seeking, or resuming in portrait, restarts that timer from the remaining time, and pausing
 * cancels it. If the activity is paused mid-play it starts AudioService for a notification whose
 * pause and close actions come back through onNewIntent, and onResume stops that service; a local
 * broadcast receiver can also toggle playback or force a logout.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.alsavia.entrance_jp.Login.Login;
import com.alsavia.entrance_jp.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class AudioPlayer extends AppCompatActivity {

    /**
     * Filled from the launching intent in onCreate and not changed afterwards.
     */
    String audioUrl, heading, description, thumbnail, endTime;
    /**
     * type 1 makes onCreate show the end-time row.
     */
    int id, bmStatus, sub_id, type;
    private int instituteId;
    /**
     * Countdown that drives the seek bar and time labels; setTimer cancels the previous one before
     * creating the next, so only one runs at a time.
     */
    CountDownTimer timer = null;

    SeekBar seekBar;
    /**
     * True after onClickPlay's portrait branch starts playback; onPause reads it to decide whether
     * to start the notification service, and onNewIntent ignores notification actions while it is
     * false.
     */
    private boolean isPlaying;
    TextView durationTV, duration1TV, progressTV, headingTV, descriptionTV;
    ImageButton playBtn;
    private ImageButton sendBtn;
    private int userId;
    LinearLayout controlLyt;
    RelativeLayout progressLyt;
    /**
     * isDescriptionShowing switches between the full and the shortened description; doRepeat is
     * read when the countdown finishes.
     */
    private boolean isDescriptionShowing = false, doRepeat = false;
    /**
     * Set back to null by stopAudioPlayer, which is why callers check it before use.
     */
    private MediaPlayer audioPlayer = null;
    EditText addCommentET;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_player);

        progressLyt = findViewById(R.id.progressLyt);

        id = getIntent().getIntExtra("id", 0);
        sub_id = getIntent().getIntExtra("sub_id", 0);
        thumbnail = getIntent().getStringExtra("thumbnail");
        // The video_url extra is appended to a fixed base path.
        audioUrl = "https://media-host.example/entrance/uploads/audiofiles/" + getIntent().getStringExtra("video_url");
        heading = getIntent().getStringExtra("heading");
        description = getIntent().getStringExtra("description");
        bmStatus = getIntent().getIntExtra("bmStatus", 0);
        endTime = getIntent().getStringExtra("end_time");
        type = getIntent().getIntExtra("type", 0);
        String uploadTime = getIntent().getStringExtra("upload_time");

        seekBar = findViewById(R.id.seekBar);
        // With no padding the bar's track spans the full width of its view.
        seekBar.setPadding(0, 0, 0, 0);
        playBtn = findViewById(R.id.playBtn);
        progressTV = findViewById(R.id.progressTV);
        durationTV = findViewById(R.id.durationTV);
        duration1TV = findViewById(R.id.duration1TV);
        controlLyt = findViewById(R.id.controlLyt);
        repeatBtn = findViewById(R.id.repeatBtn);

        // Preparation is asynchronous, so the seek bar maximum and the first countdown are set
        // only once onPrepared runs.
        initAudioPlayer();


        seekBar.setProgress(0);

        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags are handled; the timer's own setProgress calls arrive with
                // fromUser false, so they never seek the player.
                if (fromUser && audioPlayer != null) {
                    // The countdown is cancelled before the seek and recreated after it from the
                    // new remaining time; e.g. a 300,000 ms track dragged to 120,000 ms gets a
                    // 180,000 ms countdown.
                    if (timer != null)
                        timer.cancel();

                    seekAudio(progress);
                    progressTV.setVisibility(View.VISIBLE);
                    setProgressTime(progress);
                    setTimer(audioPlayer.getDuration() - audioPlayer.getCurrentPosition());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The position label is visible only while the user is dragging.
                progressTV.setVisibility(View.INVISIBLE);
            }
        });


        headingTV = findViewById(R.id.text1);
        descriptionTV = findViewById(R.id.description);
        sendBtn = findViewById(R.id.sendBtn);
        moreIV = findViewById(R.id.moreIV);

        // A description of 100 characters or fewer is shown whole, so there is nothing to expand
        // and the arrow is hidden.
        if (description.length() <= 100)
            moreIV.setVisibility(View.GONE);

        SharedPreferences preferences = getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        String userImg = preferences.getString("user_image", null);
        String instiImg = preferences.getString("insti_image", null);
        String userName = preferences.getString("user_name", null);
        String instiName = preferences.getString("insti_name", null);

        // Both ids default to 0 when they were never stored.
        userId = preferences.getInt("user_id", 0);
        instituteId = preferences.getInt("institute_id", 0);


        headingTV.setText(heading);
        setDescriptionVisibility();


        // For type 1 only the time of day of end_time is shown; a missing upload or end time, or
        // an end time that fails to parse, leaves the label empty.
        if (type == 1) {
            LinearLayout endTimeLyt = findViewById(R.id.endTimeLyt);
            TextView endTimeTV = findViewById(R.id.endTimeTV);

            endTimeLyt.setVisibility(View.VISIBLE);
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm:ss");
            Date endAt;
            String formattedTime = "";
            try {
                if (uploadTime != null && endTime != null) {
                    endAt = dateFormat.parse(endTime);
                    if (endAt != null) {
                        formattedTime = timeFormat.format(endAt);
                    }
                }
            } catch (ParseException ignored) {
            }
            endTimeTV.setText(formattedTime);
        }


        SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        Date uploadAt = null;
        if (uploadTime != null) {
            try {
                uploadAt = dateFormat.parse(uploadTime);
            } catch (ParseException ignored) {
            }
        }

        // The upload time is shown relative to now, with a minimum resolution of 0 ms and
        // abbreviated months; a missing or unparsable upload_time leaves the view as laid out.
        if (uploadAt != null)
            ((TextView) findViewById(R.id.uploadTime)).setText(DateUtils.getRelativeTimeSpanString(uploadAt.getTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_MONTH));


        ImageView audioImage = findViewById(R.id.audioImage);
        Picasso.get().load("https://media-host.example/entrance/uploads/audio/" + thumbnail).into(audioImage);

        // FLAG_SECURE keeps the window content out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE, WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * A long description is cut to its first 99 characters plus "..." unless expanded; e.g. a
     * 150-character text shows 99 characters and the ellipsis, and all 150 after
     * onClickDescription flips the flag.
     */
    void setDescriptionVisibility() {
        if (isDescriptionShowing || description.length() <= 100) {
            descriptionTV.setText(description);
        } else {
            descriptionTV.setText(description.substring(0, 99) + "...");
        }
    }


    /**
     * The player is released before finishing; the later stopAudioPlayer call from onDestroy then
     * finds the field null and does nothing.
     */
    public void onClickBack(View view) {
        stopAudioPlayer();
        finish();
    }

    /**
     * A null or empty description ignores the tap; otherwise the flag flips and the arrow icon
     * follows it.
     */
    public void onClickDescription(View view) {
        if (description != null && description.length() > 0) {
            isDescriptionShowing = !isDescriptionShowing;
            setDescriptionVisibility();
            moreIV.setImageResource(isDescriptionShowing ? R.drawable.arrow_up_24 : R.drawable.arrow_24_down);
        }
    }

    /**
     * Unlike onClickBack, this leaves releasing the player to onDestroy.
     */
    public void onClickHome(View view) {
        finish();
    }


    private void initAudioPlayer() {
        audioPlayer = new MediaPlayer();


        // AudioAttributes exist from API 21; older versions set the legacy stream type, and both
        // paths use the music stream.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
            audioPlayer.setAudioAttributes(new AudioAttributes.Builder()
                    .setUsage(AudioAttributes.USAGE_MEDIA)
                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                    .setLegacyStreamType(AudioManager.STREAM_MUSIC)
                    .build());
        else
            audioPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        try {
            // The listener is attached before prepareAsync so it is in place when preparation
            // completes.
            audioPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mediaPlayer) {
                    // After this start, onClickPlay(null) runs: in portrait isPlaying is still
                    // false, so it takes its resume branch and sets the pause icon, isPlaying and
                    // a countdown; in landscape it hides the controls and starts again. The
                    // setTimer call below then replaces the countdown with one for the full
                    // duration.
                    mediaPlayer.start();
                    // Seek bar positions are milliseconds, the same unit as getCurrentPosition and
                    // seekTo.
                    seekBar.setMax(audioPlayer.getDuration());
                    onClickPlay(null);
                    setTimer(audioPlayer.getDuration());
                    progressLyt.setVisibility(View.GONE);
                }
            });

            // reset() returns the player to the idle state that setDataSource requires.
            audioPlayer.reset();
            audioPlayer.setDataSource(audioUrl);
            audioPlayer.prepareAsync();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Moves the bar and writes the position as hours:minutes:seconds; e.g. 754,000 ms gives
     * 00:12:34.
     */
    private void setProgressTime(int progress) {
        seekBar.setProgress(progress);
        String timer = String.format("%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(progress),
                TimeUnit.MILLISECONDS.toMinutes(progress) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(progress) % TimeUnit.MINUTES.toSeconds(1));

        progressTV.setText(timer);
    }


    ImageView moreIV;
    ImageView repeatBtn;

    /**
     * Counts millis down in 1-second ticks; callers pass the remaining playback time, so onFinish
     * fires around the end of the track.
     */
    private void setTimer(int millis) {
        if (timer != null)
            timer.cancel();

        timer = new CountDownTimer(millis, 1000) {
            @Override
            public void onTick(long millisUntilFinished) {
                // Ticks while paused change nothing. A pause cancels the countdown; resuming
                // through onClickPlay starts a fresh one.
                if (audioPlayer != null && audioPlayer.isPlaying()) {
                    seekBar.setProgress(audioPlayer.getCurrentPosition());
                    setDuration();

                    // Playback can stop between the outer check and here; the icon and flag are
                    // then reset and the countdown ends.
                    if (!audioPlayer.isPlaying()) {
                        playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                        isPlaying = false;
                        timer.cancel();
                    }
                }
            }

            @Override
            public void onFinish() {
                // The track has run its countdown, so the play icon returns; with repeat on,
                // onClickPlay sees isPlaying false and, in portrait, starts the player again with
                // a fresh countdown.
                playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                isPlaying = false;

                if (doRepeat) {
                    onClickPlay(null);
                }
            }
        }.start();
    }

    private void setDuration() {
        durationTV.setText(getTimeFromMillis(audioPlayer.getDuration()));
        duration1TV.setText(getTimeFromMillis(audioPlayer.getCurrentPosition()));
    }

    /**
     * Subtracts whole hours and whole minutes instead of taking a modulo; e.g. 3,725,000 ms gives
     * 1 h, 62 − 60 = 2 min and 3,725 − 3,720 = 5 s, so "01:02:05".
     */
    private String getTimeFromMillis(int millis) {
        return String.format(Locale.getDefault(), "%02d:%02d:%02d",
                TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    /**
     * In landscape the controls and seek bar are hidden and the player is started without touching
     * isPlaying or the countdown; in portrait the call toggles between pause and play.
     */
    public void onClickPlay(View view) {
        int orientation = getResources().getConfiguration().orientation;
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlLyt.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            if (audioPlayer != null)
                audioPlayer.start();
        } else {
            if (audioPlayer != null) {
                // Pausing cancels the countdown so onFinish cannot fire while paused; resuming
                // starts one for duration minus current position.
                if (isPlaying) {
                    audioPlayer.pause();
                    playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                    isPlaying = false;
                    if (timer != null)
                        timer.cancel();
                } else {
                    audioPlayer.start();
                    playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
                    isPlaying = true;
                    seekBar.setProgress(audioPlayer.getCurrentPosition());
                    setTimer(audioPlayer.getDuration() - audioPlayer.getCurrentPosition());
                }
            }
        }
    }

    /**
     * On API 26 and later SEEK_CLOSEST seeks to the nearest frame instead of a sync frame.
     */
    private void seekAudio(int progress) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
            audioPlayer.seekTo(progress, MediaPlayer.SEEK_CLOSEST);
        else
            audioPlayer.seekTo(progress);
    }

    /**
     * Jumps 10,000 ms ahead; e.g. from 5,000 ms the player seeks to 15,000 ms, and the bar and
     * countdown are then set from getCurrentPosition.
     */
    public void seekForward(View view) {
        if (audioPlayer != null) {
            seekAudio(audioPlayer.getCurrentPosition() + 10000);
            seekBar.setProgress(audioPlayer.getCurrentPosition());
            setTimer(audioPlayer.getDuration() - audioPlayer.getCurrentPosition());
        }
    }

    /**
     * Same as seekForward, 10,000 ms back.
     */
    public void seekBackward(View view) {
        if (audioPlayer != null) {
            seekAudio(audioPlayer.getCurrentPosition() - 10000);
            seekBar.setProgress(audioPlayer.getCurrentPosition());
            setTimer(audioPlayer.getDuration() - audioPlayer.getCurrentPosition());
        }
    }

    /**
     * The player is stopped if it is playing and released in any state, paused included.
     */
    private void stopAudioPlayer() {
        if (audioPlayer != null) {
            if (audioPlayer.isPlaying())
                audioPlayer.stop();
            audioPlayer.release();
            audioPlayer = null;
            // Clearing the flag keeps onPause from starting the notification service for a
            // released player.
            isPlaying = false;
        }
    }


    @Override
    public void onDestroy() {
        // The countdown is cancelled first so no tick touches the player once it is released.
        if (timer != null)
            timer.cancel();

        stopAudioPlayer();

        // Removes any notification service started by onPause.
        stopService(new Intent(AudioPlayer.this, AudioService.class));

        // Undoes the microphone mute set in onResume.
        AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.setMicrophoneMute(false);
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }


    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.hasExtra("type")) {
                int type = intent.getIntExtra("type", 0);
                // Type 9: log out when the stored token no longer matches this session's token
                if (type == 9) {
                    // getIntent() still returns the launching intent, since onNewIntent does not
                    // replace it; if that intent carries no token, it never equals the stored one,
                    // so logout follows.
                    String token = getIntent().getStringExtra("token");
                    String sharedToken = getSharedPreferences("user_and_institute_id", MODE_PRIVATE).getString("token", "");
                    if (!sharedToken.equals(token))
                        logout(true);
                }
            } else if (intent.hasExtra("audio") && audioPlayer != null) {
                // Toggles the player as the play button does, icon and isPlaying included.
                onClickPlay(null);
            }
        }
    };


    /**
     * Clears every key in the preferences file, opens Login with isExpiredUser, and finishAffinity
     * closes this activity and those below it in the task.
     */
    public void logout(boolean isExpired) {
        SharedPreferences sharedPreferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        sharedPreferences.edit().clear().apply();

        Intent intent = new Intent(this, Login.class);
        intent.putExtra("isExpiredUser", isExpired);
        startActivity(intent);
        finishAffinity();
    }


    /**
     * Registered on every onResume and unregistered only in onDestroy, so broadcasts also arrive
     * while the activity is paused. Each registration replaces the last, so one broadcast is
     * handled once.
     */
    public void registerBroadcastReceiver() {
        unRegisterBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, new IntentFilter("task"));
    }

    public void unRegisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);

        // Notification actions arrive here because the service's intents use SINGLE_TOP and
        // CLEAR_TOP; while not playing, both pause and close are ignored.
        if (intent == null || intent.getAction() == null || !isPlaying)
            return;


        // Same steps as the pause branch of onClickPlay.
        if (intent.getAction().equals("action.pause")) {
            if (audioPlayer != null) {
                audioPlayer.pause();
                playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                isPlaying = false;
                if (timer != null)
                    timer.cancel();
            }
        } else if (intent.getAction().equals("action.close")) {
            // Releases the player before finishing, as onClickBack does.
            stopAudioPlayer();
            finish();
        }
    }


    @Override
    protected void onResume() {
        super.onResume();
        registerBroadcastReceiver();

        try {
            // The activity is visible again, so the notification service started in onPause is
            // stopped.
            stopService(new Intent(AudioPlayer.this, AudioService.class));
        } catch (Exception ignored) {
        }

        AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // The microphone is muted only while this activity is in the foreground; onPause and
        // onDestroy unmute it.
        if (am != null) am.setMicrophoneMute(true);
    }

    @Override
    protected void onPause() {
        // Leaving the activity while playing starts AudioService with the heading as the
        // notification text.
        if (isPlaying) {
            Intent service = new Intent(AudioPlayer.this, AudioService.class);
            service.setAction("action.startforeground");
            service.putExtra("audioName", heading);
            startService(service);
        }
        AudioManager am = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (am != null) am.setMicrophoneMute(false);
        super.onPause();
    }


    private void hideKeyboard() {
        InputMethodManager inputManager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // When nothing has focus, a new View stands in so getWindowToken has an object to call.
        View v = getCurrentFocus();
        if (v == null)
            v = new View(this);
        if (inputManager != null)
            inputManager.hideSoftInputFromWindow(v.getWindowToken(), 0);
    }

    public void onClickRepeat(View view) {
        // doRepeat is read only in the countdown's onFinish; the green icon marks it as on.
        doRepeat = !doRepeat;
        repeatBtn.setImageResource(doRepeat ? R.drawable.ic_repeat_green_24dp : R.drawable.ic_repeat_white_24dp);
    }
}
