/*
 * Plays one YouTube video, chosen by the launching intent, inside a chromeless player with its own
 * play button, seek bar and time labels, and lays timed polls and a rank list over it. onCreate
 * reads the intent and stored user data, pulls the video id out of the URL, starts player
 * initialization and asks PollPresenter for a poll. onInitializationSuccess then cues the video
 * and wires up the seek bar. Two CountDownTimers share state with the listeners: timer moves the
 * seek bar during playback, and pollTimer counts down an open poll, then hides it and requests the
 * rank list. onResume and onPause pair the receiver registration, microphone muting and the
 * watch-status report, and the receiver can force a logout or reload a poll.
 */
package com.alsavia.entrance_jp.Home.Videos;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Handler;
import android.text.format.DateUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubePlayer;
import com.google.android.youtube.player.YouTubePlayerView;
import com.alsavia.entrance_jp.AppUtils.CommonUtils;
import com.alsavia.entrance_jp.Home.SideMenu.RankList.Ranklist_Adapter;
import com.alsavia.entrance_jp.Home.Videos.Poll.PollPresenter;
import com.alsavia.entrance_jp.Home.Videos.Poll.PollsAdapter;
import com.alsavia.entrance_jp.Login.Login;
import com.alsavia.entrance_jp.Model.PollResponse;
import com.alsavia.entrance_jp.Model.RankListResponse;
import com.alsavia.entrance_jp.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * The activity is its own player-initialization listener, poll callback and poll-option click
 * listener, so the presenters and the adapter call straight back into the methods below.
 */
public class Videos2 extends YouTubeBaseActivity implements YouTubePlayer.OnInitializedListener, PollPresenter.PollsInterface, PollsAdapter.PollOptionClickListener {
    ImageButton playBtn;
    LinearLayout videoEndLyt;
    TextView closeBtn, durationTV, progressTV, headingTV, pollTimerTV;
    ImageView image1, userImage;
    LinearLayout pollLyt;
    /**
     * Assigned only near the end of onInitializationSuccess; until then every handler that checks
     * it for null does nothing.
     */
    YouTubePlayer myYouTubePlayer;
    private Videos2_Presenter presenter;
    PollPresenter pollPresenter;
    String heading, description, video_url, video_id, thumbnail;
    TextView descriptionTV, endTimeTV;
    /**
     * id is sent to both presenters for the poll and the view status; type 1 adds the end-time row
     * in onCreate.
     */
    int type, id, bmStatus, sub_id;
    LinearLayout controlLyt, rankListLyt;
    SeekBar seekBar;
    RecyclerView pollRV, ranklistRV;
    TextView questionNumTV, rankTV, nameTV;
    PollsAdapter pollsAdapter;
    /**
     * Filled from the latest PollResponse and reused when an option is clicked and when the rank
     * list is requested.
     */
    String pollAnswer, questionNum, pollExamID;
    private ImageButton exitFullScreen;
    /**
     * timer moves the seek bar while the video plays and pollTimer counts down the open poll; each
     * is cancelled before it is replaced and again in onDestroy.
     */
    CountDownTimer timer = null, pollTimer = null;
    /**
     * Drives the portrait play toggle: set true only by onClickPlay, and cleared by cueing,
     * onClickPlay and onPaused.
     */
    private boolean isPlaying;
    private int userId, instituteId;
    String endTime;
    /**
     * Seconds counted by pollTimer since the current poll arrived; reset for each poll, shown as
     * the time left and sent with the answer.
     */
    private int secondsElapsed = 0;

    /**
     * Static, so it holds the id from the most recent onCreate of any instance;
     * onInitializationSuccess cues from this rather than from video_id.
     */
    public static String VIDEO_ID = "";
    /**
     * True from onCreate or onResume until onPause; onRankListSuccess shows results only while it
     * holds.
     */
    boolean isActive = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos2);
        isActive = true;

        // Missing int extras fall back to 0 and missing strings to null, and that id is still sent
        // to the poll and view-status calls.
        id = getIntent().getIntExtra("id", 0);
        sub_id = getIntent().getIntExtra("sub_id", 0);
        thumbnail = getIntent().getStringExtra("thumbnail");
        video_url = getIntent().getStringExtra("video_url");
        heading = getIntent().getStringExtra("heading");
        description = getIntent().getStringExtra("description");
        bmStatus = getIntent().getIntExtra("bmStatus", 0);
        endTime = getIntent().getStringExtra("end_time");
        type = getIntent().getIntExtra("type", 0);
        String start_time = getIntent().getStringExtra("upload_time");

        seekBar = findViewById(R.id.seekBar);
        seekBar.setPadding(0, 0, 0, 0);
        playBtn = findViewById(R.id.playBtn);
        progressTV = findViewById(R.id.progressTV);
        durationTV = findViewById(R.id.durationTV);
        controlLyt = findViewById(R.id.controlLyt);
        pollRV = findViewById(R.id.pollRV);
        questionNumTV = findViewById(R.id.questionNumTV);
        rankListLyt = findViewById(R.id.rankListLyt);
        rankTV = findViewById(R.id.rankTV);
        nameTV = findViewById(R.id.nameTV);
        userImage = findViewById(R.id.userImage);
        ranklistRV = findViewById(R.id.ranklistRV);
        pollTimerTV = findViewById(R.id.pollTimerTV);
        pollLyt = findViewById(R.id.pollLyt);
        // pollRV may be absent from the inflated layout, so it serves as the check for all poll
        // views here and in the poll callbacks later.
        if (pollRV != null) {
            pollRV.setLayoutManager(new LinearLayoutManager(this));
            // Passing this as the listener routes option taps to onPollOptionClick.
            pollsAdapter = new PollsAdapter(this, new ArrayList<>(), this);
            pollRV.setAdapter(pollsAdapter);

            ranklistRV.setLayoutManager(new LinearLayoutManager(this, RecyclerView.VERTICAL, false));
        }
        presenter = new Videos2_Presenter();
        pollPresenter = new PollPresenter();
        videoEndLyt = findViewById(R.id.videoEndLyt);
        closeBtn = findViewById(R.id.closeBtn);
        closeBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closing is ignored until the player has initialized.
                if (myYouTubePlayer != null)
                    finish();
            }
        });
        headingTV = findViewById(R.id.text1);
        descriptionTV = findViewById(R.id.description);
        image1 = findViewById(R.id.image1);

        exitFullScreen = findViewById(R.id.exitFullScreen);
        exitFullScreen.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Switches to the opposite orientation, for example landscape to sensor portrait;
                // the delayed post then returns control to the sensor after 5000 ms so the user
                // can rotate freely again.
                setRequestedOrientation(getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE ? ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT : ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    }
                }, 5000);
            }
        });

        // extract the YouTube video id from the url
        Pattern pattern = Pattern.compile("(?<=watch\\?v=|/videos/|embed\\/|youtu.be\\/|\\/v\\/|\\/e\\/|watch\\?v%3D|watch\\?rel=0\\?feature=player_embedded&v=|%2Fvideos%2F|embed%\u200C\u200B2F|youtu.be%2F|%2Fv%2F)[^#\\&\\?\\n]*");
        // The match runs from a prefix up to the first #, &, ? or newline, so a URL ending in
        // watch?v=abc&t=5 gives abc; with no match video_id stays null and no video is cued.
        Matcher matcher = pattern.matcher(video_url);
        if (matcher.find()) {
            video_id = matcher.group();
        }
        VIDEO_ID = video_id;
        SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        // Without a stored key the view is never initialized, so myYouTubePlayer stays null and
        // every player control stays inert.
        String key = preferences.getString("y_key", null);
        userId = preferences.getInt("user_id", 0);
        instituteId = preferences.getInt("institute_id", 0);

        if (key != null) {
            YouTubePlayerView youTubeView = findViewById(R.id.youTubeView);
            youTubeView.initialize(key, this);
        }

        headingTV.setText(heading);
        descriptionTV.setText(description);
        // The thumbnail name is appended to a fixed upload path; a null name becomes the text null
        // in the URL.
        Picasso.get().load("https://videoportal.example/my/uploads/videos/" + thumbnail).into(image1);

        if (type == 1) {
            LinearLayout endTimeLyt = findViewById(R.id.endTimeLyt);
            endTimeTV = findViewById(R.id.endTimeTV);
            endTimeLyt.setVisibility(View.VISIBLE);

            // The end time is parsed with the 12-hour hh pattern and shown as hh:mm:ss; a missing
            // start or end time, or a parse error, leaves the label empty.
            SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd hh:mm:ss");
            SimpleDateFormat format = new SimpleDateFormat("hh:mm:ss");
            Date date = null;
            String endTimeTxt = "";

            try {
                if (start_time != null && endTime != null)
                    date = sourceFormat.parse(endTime);
                if (date != null)
                    endTimeTxt = format.format(date);
            } catch (ParseException ignored) {
            }
            endTimeTV.setText(endTimeTxt);
        }

        Date date = null;
        // The upload time uses the 24-hour HH pattern; if it parses, the label shows a relative
        // span from the current clock, otherwise the label is left as is.
        SimpleDateFormat sourceFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        try {
            if (start_time != null)
                date = sourceFormat.parse(start_time);
        } catch (ParseException ignored) {
        }

        if (date != null) {
            TextView timeTV = findViewById(R.id.uploadTime);
            timeTV.setText(DateUtils.getRelativeTimeSpanString(date.getTime(), new Date().getTime(), 0, DateUtils.FORMAT_ABBREV_ALL));
        }

        // The first poll is requested at once; later polls come from the type 10 broadcast.
        loadPoll();

        // block screenshots and screen recording
        Window window = getWindow();
        window.setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }

    private void loadPoll() {
        // The result comes back through onPollSuccess or onPollFailure on this activity.
        pollPresenter.getPoll(this, id, userId);
    }

    private void loadPollResult() {
        // Runs when pollTimer finishes and uses the exam id stored by the last successful poll;
        // the result arrives in onRankListSuccess.
        pollPresenter.getRankList(this, userId, pollExamID);
    }

    // reports whether the video is being watched (1) or not (0)
    private void setVideoViewStatus(int viewStatus) {
        // Called with 1 from onResume and 0 from onPause, so each visible period is opened and
        // closed by a report.
        presenter.setVideoViewStatus(id, userId, viewStatus);
    }

    public void onClickHome(View view) {
        finish();
    }

    @Override
    public void onInitializationSuccess(YouTubePlayer.Provider provider, YouTubePlayer youTubePlayer, boolean wasRestored) {

        // The listeners are attached before cueVideo, so the playback and state callbacks below
        // cover the first video.
        youTubePlayer.setPlayerStateChangeListener(playerStateChangeListener);
        youTubePlayer.setPlaybackEventListener(playbackEventListener);
        // CHROMELESS hides the player's own controls, which is why this activity supplies the
        // play, seek and duration views.
        youTubePlayer.setPlayerStyle(YouTubePlayer.PlayerStyle.CHROMELESS);
        // Only a fresh player cues the video. cueVideo loads without playing, so isPlaying starts
        // false.
        if (!wasRestored) {
            if (VIDEO_ID != null && VIDEO_ID.length() > 0) {
                isPlaying = false;
                youTubePlayer.cueVideo(VIDEO_ID);
            }
        }

        seekBar.setProgress(0);
        // onPlaying sets the max again once playback starts, using the duration the player reports
        // then.
        int duration = youTubePlayer.getDurationMillis();
        seekBar.setMax(duration);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Only user drags seek; the timers' setProgress calls arrive with fromUser false
                // and are ignored. A drag cancels the running timer, seeks, shows the dragged
                // position in progressTV until the touch ends, and restarts the timer for the full
                // duration.
                if (fromUser && myYouTubePlayer != null) {
                    if (timer != null)
                        timer.cancel();
                    myYouTubePlayer.seekToMillis(progress);
                    progressTV.setVisibility(View.VISIBLE);
                    setProgressTime(progress);
                    setTimer(myYouTubePlayer.getDurationMillis());
                }
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                progressTV.setVisibility(View.INVISIBLE);
            }
        });
        // From this point the close button, the seek handler and the play and skip buttons act on
        // the player.
        myYouTubePlayer = youTubePlayer;

        MyCustomFrameLayout youTubeLyt = findViewById(R.id.youTubeLyt);
        // In landscape, a tap on the video frame pauses it and brings the controls back;
        // onClickPlay in landscape hides them again and resumes.
        youTubeLyt.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                int orientation = getResources().getConfiguration().orientation;
                if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
                    controlLyt.setVisibility(View.VISIBLE);
                    seekBar.setVisibility(View.VISIBLE);
                    exitFullScreen.setVisibility(View.VISIBLE);
                    if (myYouTubePlayer != null)
                        myYouTubePlayer.pause();
                }
            }
        });
        seekBar.setMax(myYouTubePlayer.getDurationMillis());
        setDuration();
    }

    private void setProgressTime(int millis) {
        seekBar.setProgress(millis);
        // Formats hours:minutes:seconds, taking the minute and second parts modulo 60; for example
        // 3725000 ms gives 01:02:05.
        String timer = String.format("%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) % TimeUnit.HOURS.toMinutes(1),
                TimeUnit.MILLISECONDS.toSeconds(millis) % TimeUnit.MINUTES.toSeconds(1));
        progressTV.setText(timer);
    }

    @Override
    public void onInitializationFailure(YouTubePlayer.Provider provider, YouTubeInitializationResult youTubeInitializationResult) {
        Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
    }

    private void setTimer(int millis) {
        if (timer != null)
            timer.cancel();
        // Ticks every second for at most millis. Each tick copies the player position to the seek
        // bar only while the video is playing, so a paused video leaves the bar still; seeking,
        // pausing and stopping cancel the timer early.
        timer = new CountDownTimer(millis, 1000) {
            public void onTick(long millisUntilFinished) {
                if (myYouTubePlayer != null && myYouTubePlayer.isPlaying()) {
                    seekBar.setProgress(myYouTubePlayer.getCurrentTimeMillis());
                    setDuration();
                }
            }

            public void onFinish() {
            }
        };
        timer.start();
    }

    private void setDuration() {
        // Needs myYouTubePlayer to be set; both callers reach this only after it is assigned.
        String timer = getTimeFromMillis(myYouTubePlayer.getDurationMillis());
        durationTV.setText(timer);
    }

    private String getTimeFromMillis(int millis) {
        // Subtracts the whole hours and minutes instead of using modulo, with the same result
        // (125000 ms gives 00:02:05), and formats the digits in the default locale.
        return String.format(Locale.getDefault(), "%02d:%02d:%02d", TimeUnit.MILLISECONDS.toHours(millis),
                TimeUnit.MILLISECONDS.toMinutes(millis) - TimeUnit.HOURS.toMinutes(TimeUnit.MILLISECONDS.toHours(millis)),
                TimeUnit.MILLISECONDS.toSeconds(millis) - TimeUnit.MINUTES.toSeconds(TimeUnit.MILLISECONDS.toMinutes(millis)));
    }

    public void onClickPlay(View view) {
        int orientation = getResources().getConfiguration().orientation;
        // In landscape this always plays and hides the overlay; in portrait it toggles on
        // isPlaying and swaps the icon.
        if (orientation == Configuration.ORIENTATION_LANDSCAPE) {
            controlLyt.setVisibility(View.GONE);
            seekBar.setVisibility(View.GONE);
            exitFullScreen.setVisibility(View.GONE);
            if (myYouTubePlayer != null)
                myYouTubePlayer.play();
        } else {
            if (myYouTubePlayer != null) {
                if (isPlaying) {
                    myYouTubePlayer.pause();
                    isPlaying = false;
                    playBtn.setImageResource(R.drawable.ic_play_arrow_white_24dp);
                } else {
                    myYouTubePlayer.play();
                    isPlaying = true;
                    playBtn.setImageResource(R.drawable.ic_pause_white_24dp);
                }
            }
        }
    }

    public void seekForward(View view) {
        if (myYouTubePlayer != null) {
            // Skips 10 s ahead and refreshes the seek bar at once from the player's reported
            // position instead of waiting for the next timer tick.
            myYouTubePlayer.seekRelativeMillis(10000);
            seekBar.setProgress(myYouTubePlayer.getCurrentTimeMillis());
        }
    }

    public void seekBackward(View view) {
        if (myYouTubePlayer != null) {
            // Same as seekForward, but 10 s back.
            myYouTubePlayer.seekRelativeMillis(-10000);
            seekBar.setProgress(myYouTubePlayer.getCurrentTimeMillis());
        }
    }

    private YouTubePlayer.PlaybackEventListener playbackEventListener = new YouTubePlayer.PlaybackEventListener() {
        @Override
        public void onPlaying() {
            // Called when playback starts, either due to user action or call to play().
            if (myYouTubePlayer != null) {
                // Every playback start, including after a pause or seek, resets the max and
                // restarts timer for the full duration.
                seekBar.setMax(myYouTubePlayer.getDurationMillis());
                setTimer(myYouTubePlayer.getDurationMillis());
            }
        }

        @Override
        public void onPaused() {
            // Called when playback is paused, either due to user action or call to pause().
            if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE)
                playBtn.setImageResource(R.drawable.ic_play_arrow_grey_24dp);
            // Cleared here so the next portrait tap on the play button plays; the icon changes
            // only in landscape.
            isPlaying = false;
            if (timer != null)
                timer.cancel();
        }

        @Override
        public void onStopped() {
            // Called when playback stops for a reason other than being paused.
            if (timer != null)
                timer.cancel();
            // A stop also cancels the poll countdown, so its onFinish does not run: no rank list
            // is requested and the poll stays visible.
            if (pollTimer != null)
                pollTimer.cancel();
        }

        @Override
        public void onBuffering(boolean isBuffering) {
            // Called when buffering starts or ends.
        }

        @Override
        public void onSeekTo(int newPositionMillis) {
            // Called when a jump in playback position occurs, either due to user scrubbing or call to seekRelativeMillis() or seekToMillis()
        }
    };

    private YouTubePlayer.PlayerStateChangeListener playerStateChangeListener = new YouTubePlayer.PlayerStateChangeListener() {
        @Override
        public void onLoading() {
            // Called when the player is loading a video
            // At this point, it's not ready to accept commands affecting playback such as play() or pause()
        }

        @Override
        public void onLoaded(String videoId) {
            // Called when a video is done loading.
            // Playback methods such as play(), pause() or seekToMillis(int) may be called in this state.
        }

        @Override
        public void onAdStarted() {
            // Called when playback of an advertisement starts.
        }

        @Override
        public void onVideoStarted() {
            // Called when playback of the video starts.
        }

        @Override
        public void onVideoEnded() {
            if (timer != null)
                timer.cancel();
            // Shows the end-of-video overlay, whose closeBtn finishes the activity.
            videoEndLyt.setVisibility(View.VISIBLE);
        }

        @Override
        public void onError(YouTubePlayer.ErrorReason errorReason) {
            if (timer != null)
                timer.cancel();
            // Called when an error occurs.
        }
    };

    @Override
    public void onDestroy() {
        // Both timers are cancelled so their ticks stop, and the player is released; the
        // microphone is unmuted again as in onPause.
        if (timer != null)
            timer.cancel();
        if (pollTimer != null)
            pollTimer.cancel();
        if (myYouTubePlayer != null)
            myYouTubePlayer.release();

        AudioManager amanager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (amanager != null)
            amanager.setMicrophoneMute(false);
        super.onDestroy();
    }

    @Override
    protected void onResume() {
        super.onResume();

        isActive = true;
        // state sync receiver
        registerBroadcastReceiver();

        //Disable microphone
        AudioManager amanager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        // Mutes the device microphone while the screen is visible; onPause and onDestroy undo
        // this. setMicrophoneMute acts on the whole device, not only on this app.
        if (amanager != null)
            amanager.setMicrophoneMute(true);
        setVideoViewStatus(1);
    }

    @Override
    protected void onPause() {
        isActive = false;
        AudioManager amanager = (AudioManager) getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (amanager != null)
            amanager.setMicrophoneMute(false);
        setVideoViewStatus(0);
        // Pairs with the registration in onResume, so the receiver is registered at most once at a
        // time.
        unRegisterBroadcastReceiver();
        super.onPause();
    }

    @Override
    public void onPollSuccess(final PollResponse pollResponse) {
        // A poll with no options, or a layout without poll views, hides any poll still showing and
        // stops there.
        if (pollResponse.getOptions() == null || pollRV == null) {
            stopPoll();
            return;
        }
        secondsElapsed = 0;
        pollAnswer = pollResponse.getAnswer();
        pollExamID = pollResponse.getExamId();
        questionNum = pollResponse.getQuestionNum();
        pollsAdapter.resetData(pollResponse.getOptions(), pollAnswer);
        questionNumTV.setText("Question No: " + questionNum);
        pollRV.setVisibility(View.VISIBLE);
        pollLyt.setVisibility(View.VISIBLE);
        if (pollTimer != null)
            pollTimer.cancel();
        // Time left in milliseconds is the poll's full length minus the time already passed since
        // it started, both worked out by CommonUtils; for example, a 60 s poll that began 15 s ago
        // counts down 45 s.
        final long pollTime = CommonUtils.getDifference(pollResponse.getStartTime(), pollResponse.getEndTime())
                - CommonUtils.getTimeToCurrTime(pollResponse.getStartTime());
        pollTimer = new CountDownTimer(pollTime, 1000) {
            public void onTick(long millisUntilFinished) {
                secondsElapsed++;

                if (pollTimerTV != null)
                    pollTimerTV.setText(((pollTime / 1000) - secondsElapsed) + " s");
            }

            public void onFinish() {
                // When time runs out the poll is hidden and the rank list for pollExamID is
                // fetched.
                stopPoll();
                loadPollResult();
            }
        };
        pollTimer.start();
    }

    @Override
    public void onRankListSuccess(RankListResponse rankListResponse) {
        // Results that arrive after onPause are dropped.
        if (isActive && rankListLyt != null) {
            rankTV.setText(String.valueOf(rankListResponse.getRank().getRank()));
            nameTV.setText(rankListResponse.getRank().getName());
            Picasso.get().load("https://videoportal.example/my/uploads/student_reg/" + rankListResponse.getRank().getImage()).into(userImage);

            Ranklist_Adapter ranklist_adapter = new Ranklist_Adapter(rankListResponse.getRanklistModels());
            ranklistRV.setAdapter(ranklist_adapter);

            rankListLyt.setVisibility(View.VISIBLE);
            // Keeps the rank list on screen for 6 seconds, then hides it along with the whole poll
            // area.
            CountDownTimer rankListTimer = new CountDownTimer(6000, 1000) {
                public void onTick(long millisUntilFinished) {
                }

                public void onFinish() {
                    if (pollRV != null) {
                        rankListLyt.setVisibility(View.GONE);
                        pollLyt.setVisibility(View.GONE);
                    }
                }
            };
            rankListTimer.start();
        }
    }

    @Override
    public void onPollFailure(String status) {
        // Shows the presenter's failure status text as given.
        Toast.makeText(this, status, Toast.LENGTH_SHORT).show();
    }

    private void stopPoll() {
        if (pollRV != null) {
            pollRV.setVisibility(View.GONE);
            pollLyt.setVisibility(View.GONE);
        }
    }

    @Override
    public void onSubmitPollSuccess(String successMsg) {
        // A null or empty message shows nothing.
        if (successMsg != null && !successMsg.isEmpty())
            Toast.makeText(this, successMsg, Toast.LENGTH_SHORT).show();
    }

    @Override
    public void onPollOptionClick(String option) {
        int answer = 0;
        // The chosen option text is compared with the stored answer: 1 is sent if they match and 0
        // otherwise, together with the seconds the user took.
        if (pollAnswer.equals(option)) {
            answer = 1;
        } else {
            answer = 0;
        }
        pollPresenter.submitPoll(this, userId, pollExamID, questionNum, answer, option, secondsElapsed);
        // One second after the answer is sent, the options list is hidden; pollLyt stays until the
        // rank-list timer clears it.
        CountDownTimer countDownTimer = new CountDownTimer(1000, 1000) {
            public void onTick(long millisUntilFinished) {
            }

            public void onFinish() {
                if (pollRV != null)
                    pollRV.setVisibility(View.GONE);
            }
        };
        countDownTimer.start();
    }

    public void logout(boolean isExpiredUser) {
        // Clears every stored value, including the player key and token, then opens Login and
        // finishes all activities in this task so back cannot return here.
        getSharedPreferences("user_and_institute_id", MODE_PRIVATE).edit().clear().apply();
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("isExpiredUser", isExpiredUser);
        startActivity(intent);
        finishAffinity();
    }

    // broadcast receiver for session and poll updates
    public void registerBroadcastReceiver() {
        // Listens on the in-process local broadcast channel for the action task; registered in
        // onResume and unregistered in onPause.
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver,
                new IntentFilter("task")
        );
    }

    private BroadcastReceiver mHandleMessageReceiver =
            new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    // Type 9 compares the token from this activity's launch intent with the stored
                    // one and logs out with isExpiredUser true on any difference, including when
                    // the intent has no token. Type 10 fetches a new poll if poll views exist.
                    if (intent.hasExtra("type")) {
                        int type = intent.getIntExtra("type", 0);
                        if (type == 9) {
                            String token = getIntent().getStringExtra("token");
                            SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
                            String tokenPref = (preferences.getString("token", ""));
                            if (!tokenPref.equals(token)) {
                                logout(true);
                            }
                        } else if (type == 10) {
                            if (pollRV != null)
                                loadPoll();
                        }
                    }
                }
            };

    public void unRegisterBroadcastReceiver() {
        LocalBroadcastManager.getInstance(this).
                unregisterReceiver(mHandleMessageReceiver);
    }
}
