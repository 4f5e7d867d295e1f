/*
 * Plays one audio file streamed from the upload server in an ExoPlayer view, with its heading, a
 * collapsible description, relative upload time, an optional end time and a comment box. Intent
 * extras from the launching screen fill the fields in onCreate, and the player lives only between
 * onStart, where play builds it, and onStop, where it is released. onResume and onPause pair up to
 * register the session broadcast receiver, stop the background AudioService and toggle microphone
 * mute, and onDestroy undoes them all. A type 9 broadcast whose token differs from the stored one
 * logs the user out.
 */
package com.alsavia.entrance_jp.Home.Audio;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateUtils;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.android.exoplayer2.ExoPlaybackException;
import com.google.android.exoplayer2.ExoPlayer;
import com.google.android.exoplayer2.ExoPlayerFactory;
import com.google.android.exoplayer2.PlaybackParameters;
import com.google.android.exoplayer2.SimpleExoPlayer;
import com.google.android.exoplayer2.Timeline;
import com.google.android.exoplayer2.extractor.DefaultExtractorsFactory;
import com.google.android.exoplayer2.source.ExtractorMediaSource;
import com.google.android.exoplayer2.source.TrackGroupArray;
import com.google.android.exoplayer2.trackselection.DefaultTrackSelector;
import com.google.android.exoplayer2.trackselection.TrackSelectionArray;
import com.google.android.exoplayer2.ui.SimpleExoPlayerView;
import com.google.android.exoplayer2.upstream.DefaultDataSourceFactory;
import com.alsavia.entrance_jp.Login.Login;
import com.alsavia.entrance_jp.R;
import com.squareup.picasso.Picasso;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Also acts as the player's event listener, but only the ready state is handled: it hides the
 * loading overlay.
 */
public class AudioExoPlayer extends AppCompatActivity implements ExoPlayer.EventListener {

    SimpleExoPlayerView exoPlayerView;
    SimpleExoPlayer simpleExoPlayer;
    RelativeLayout progressLyt;
    TextView headingTV;
    TextView descriptionTV;
    /**
     * Filled once from intent extras in onCreate; audioUrl and thumbnail are only file names
     * joined to fixed upload folder prefixes.
     */
    String audioUrl, heading, description, thumbnail, endTime;
    EditText addCommentET;
    /**
     * All default to 0 when the launching intent lacks the extra; type 1 turns on the end time
     * row.
     */
    int id, sub_id, bmStatus,type;
    private ImageButton sendBtn;
    ImageView moreIV;
    /**
     * Gates onPause: only when true is AudioService started to keep the audio going in the
     * foreground.
     */
    private boolean isPlaying;
    /**
     * Read from the shared login preferences, defaulting to 0 if no user is stored.
     */
    private int userId, instituteId;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audio_exo_player);

        exoPlayerView = findViewById(R.id.idExoPlayerVIew);
        progressLyt = findViewById(R.id.progressLyt);

        Intent intent = getIntent();
        id = intent.getIntExtra("id", 0);
        sub_id = intent.getIntExtra("sub_id", 0);
        thumbnail = intent.getStringExtra("thumbnail");
        // The extra is named video_url but holds the audio file name, appended to the audio folder
        // prefix.
        audioUrl = "https://media.example/entrance/uploads/audiofiles/" + intent.getStringExtra("video_url");
        heading = intent.getStringExtra("heading");
        description = intent.getStringExtra("description");
        bmStatus = intent.getIntExtra("bmStatus", 0);
        endTime = intent.getStringExtra("end_time");
        type=intent.getIntExtra("type", 0);
        String upload_time = intent.getStringExtra("upload_time");
        headingTV = findViewById(R.id.text1);
        descriptionTV = findViewById(R.id.description);
        sendBtn = findViewById(R.id.sendBtn);
        moreIV = findViewById(R.id.moreIV);

        // The arrow is hidden when the text fits the 100 character preview, so a 100 character
        // description shows in full with no toggle.
        if (description.length() <= 100)
            moreIV.setVisibility(View.GONE);

        // The same preferences file that logout clears and the receiver reads the session token
        // from.
        SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        String user_image = preferences.getString("user_image", null);
        String insti_image = preferences.getString("insti_image", null);
        String user_name = preferences.getString("user_name", null);
        String insti_name = preferences.getString("insti_name", null);
        userId = preferences.getInt("user_id", 0);
        instituteId = preferences.getInt("institute_id", 0);

        headingTV.setText(heading);
        setDescriptionVisibility();

        // Only for type 1 the end time row is shown, with just the time of day from end_time; the
        // date part is dropped.
        if (type==1){
            LinearLayout endTimeLyt=findViewById(R.id.endTimeLyt);
            TextView endTimeTV=findViewById(R.id.endTimeTV);
            endTimeLyt.setVisibility(View.VISIBLE);
            SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            SimpleDateFormat timeFormatter=new SimpleDateFormat("HH:mm:ss");
            String endDateValue="";
            // Both upload_time and end_time must be present; otherwise, or if end_time does not
            // match the full pattern, the row shows empty text.
            if (upload_time != null && endTime!=null){
                try {
                    Date date = formatter.parse(endTime);
                    if (date!=null)
                        endDateValue=timeFormatter.format(date);
                }catch (ParseException e) {
                }
            }
            endTimeTV.setText(endDateValue);

        }


        Date uploadDate = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        // A missing or unparsable upload_time leaves the uploadTime view untouched.
        if (upload_time != null) {
            try {
                uploadDate = formatter.parse(upload_time);
            } catch (ParseException e) {
            }
        }
        if (uploadDate != null) {
            TextView uploadTime = findViewById(R.id.uploadTime);
            // A minimum resolution of 0 and abbreviated units give short forms such as a minute
            // count followed by "ago".
            uploadTime.setText(DateUtils.getRelativeTimeSpanString(uploadDate.getTime(), new Date().getTime(), 0L, DateUtils.FORMAT_ABBREV_ALL));
        }

        addCommentET = findViewById(R.id.addCommentET);
        addCommentET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            // The send button is visible only while the comment box holds at least one character,
            // so clearing the text hides it again.
            @Override
            public void afterTextChanged(Editable s) {
                if (s.length() > 0)
                    sendBtn.setVisibility(View.VISIBLE);
                else
                    sendBtn.setVisibility(View.GONE);
            }
        });

        ImageView audioImage = findViewById(R.id.audioImage);
        Picasso.get()
                .load("https://media.example/entrance/uploads/audio/" + thumbnail)
                .into(audioImage);
        ImageView profileImage = findViewById(R.id.profileimg);
        Picasso.get()
                .load("https://media.example/entrance/uploads/student_reg/" + user_image)
                .into(profileImage);

        // FLAG_SECURE keeps the screen out of screenshots and non-secure displays.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_SECURE,
                WindowManager.LayoutParams.FLAG_SECURE);
    }


    /**
     * Builds a fresh player each call, so it depends on onStop having released the previous one.
     */
    private void play() {

        DefaultTrackSelector trackSelector = new DefaultTrackSelector();
        simpleExoPlayer= ExoPlayerFactory.newSimpleInstance(this,trackSelector);
        exoPlayerView.setPlayer(simpleExoPlayer);
        simpleExoPlayer.addListener(this);
        // The app name serves as the user agent for the HTTP requests that fetch the audio.
        DefaultDataSourceFactory dataSourceFactory=new DefaultDataSourceFactory(this,getResources().getString(R.string.app_name));
        DefaultExtractorsFactory extractorsFactory=new DefaultExtractorsFactory();
        Uri mediaSourceUri=Uri.parse(audioUrl);
        // Null handler and listener mean load events are not reported outside the player's own
        // listener.
        ExtractorMediaSource mediaSource=new ExtractorMediaSource(mediaSourceUri,dataSourceFactory,extractorsFactory,null,null);
        simpleExoPlayer.prepare(mediaSource);
        // Playback starts on its own once enough is buffered; the overlay is hidden at that point
        // through onPlayerStateChanged.
        simpleExoPlayer.setPlayWhenReady(true);
    }

    @Override
    public void onStart() {
        super.onStart();
        play();
    }

    @Override
    public void onStop() {
        super.onStop();
        releaseExoPlayer();
    }

    /**
     * The null check covers a call before play has ever run, such as onDestroy after a failed
     * start.
     */
    private void releaseExoPlayer() {
        if (simpleExoPlayer!=null)
            simpleExoPlayer.release();
        isPlaying = false;
    }


    @Override
    public void onTimelineChanged(Timeline timeline, Object manifest) {

    }

    @Override
    public void onTracksChanged(TrackGroupArray trackGroups, TrackSelectionArray trackSelections) {

    }

    @Override
    public void onLoadingChanged(boolean isLoading) {

    }

    @Override
    public void onPlayerStateChanged(boolean playWhenReady, int playbackState) {
        // Only STATE_READY is acted on; buffering or ended states leave the overlay as it is.
        if (playbackState==ExoPlayer.STATE_READY)
            progressLyt.setVisibility(View.GONE);
    }

    @Override
    public void onPlaybackParametersChanged(PlaybackParameters playbackParameters) {

    }

    @Override
    public void onPlayerError(ExoPlaybackException error) {

    }

    @Override
    public void onPositionDiscontinuity() {

    }

    /**
     * Cancelled in onDestroy if set.
     */
    CountDownTimer timer = null;

    /**
     * Collapsed text keeps characters 0 to 98 and adds "...", so a 150 character description shows
     * 99 characters plus the ellipsis; expanded or short text is shown whole.
     */
    void setDescriptionVisibility() {
        if (isDescriptionShowing) {
            descriptionTV.setText(description);
        } else if (description.length() > 100)
            descriptionTV.setText(description.substring(0, 99) + "...");
        else
            descriptionTV.setText(description);
    }


    /**
     * Toggled by onClickDescription; starts collapsed, so onCreate shows the preview.
     */
    private boolean isDescriptionShowing = false;

    public void onClickBack(View view) {
        // Releases the player before finish so audio stops at once rather than at onStop.
        releaseExoPlayer();
        finish();
    }

    public void onClickDescription(View view) {
        // An empty or null description ignores the tap, leaving the arrow and text unchanged.
        if (description != null && description.length() > 0) {
            isDescriptionShowing = !isDescriptionShowing;
            setDescriptionVisibility();
            moreIV.setImageResource(isDescriptionShowing ? R.drawable.arrow_up_24 : R.drawable.arrow_24_down);
        }
    }

    public void onClickHome(View view) {
        finish();
    }

    @Override
    public void onDestroy() {
        if (timer != null)
            timer.cancel();
        releaseExoPlayer();
        stopService(new Intent(this, AudioService.class));
        AudioManager audioManager = (AudioManager) this.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            audioManager.setMicrophoneMute(false);
        }
        unRegisterBroadcastReceiver();
        super.onDestroy();
    }


    /**
     * Clears every stored value, including ids and token, then starts Login with the flag and
     * closes all activities of this task so none can be returned to with the old session.
     */
    public void logout(boolean isExpiredUser) {
        SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
        preferences.edit().clear().apply();
        Intent intent = new Intent(this, Login.class);
        intent.putExtra("isExpiredUser", isExpiredUser);
        startActivity(intent);
        finishAffinity();
    }

    private BroadcastReceiver mHandleMessageReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            // Broadcasts without a type extra are not checked for the session token.
            if (intent.hasExtra("type")) {
                int type = intent.getIntExtra("type", 0);
                if (type == 9) {
                    // The token comes from the intent this screen was launched with, not from the
                    // broadcast.
                    String launchToken = getIntent().getStringExtra("token");
                    SharedPreferences preferences = getSharedPreferences("user_and_institute_id", MODE_PRIVATE);
                    // An empty default means a cleared store never matches a non-null launch token
                    // and forces logout.
                    String token = preferences.getString("token", "");
                    // Stored session token no longer matches the one this screen was opened with
                    if (!token.equals(launchToken)) {
                        logout(true);
                        return;
                    }
                }
            } else if (intent.hasExtra("audio")) {
            }
        }
    };

    public void registerBroadcastReceiver() {
        // The receiver listens only for local "task" broadcasts. It is registered in onResume and
        // removed in onDestroy; each registration replaces the last, so one broadcast is handled once.
        unRegisterBroadcastReceiver();
        LocalBroadcastManager.getInstance(this).registerReceiver(mHandleMessageReceiver, new IntentFilter("task"));
    }

    public void unRegisterBroadcastReceiver() {
        // Called first by registerBroadcastReceiver and also from onDestroy, so it runs when the
        // receiver may not be registered.
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mHandleMessageReceiver);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        if (intent != null) {
            String action = intent.getAction();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-registering on every resume, with the unregister inside, keeps one active
        // registration.
        registerBroadcastReceiver();
        try {
            // Any running background service is stopped since the screen itself now plays the
            // audio; a failure here is ignored.
            stopService(new Intent(this, AudioService.class));
        } catch (Exception e) {
        }
        AudioManager audioManager = (AudioManager) this.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // The microphone is muted only while this screen is in the foreground; onPause and
            // onDestroy turn muting off again.
            audioManager.setMicrophoneMute(true);
        }
    }


    @Override
    protected void onPause() {
        if (isPlaying) {
            Intent serviceIntent = new Intent(AudioExoPlayer.this, AudioService.class);
            // This action asks the service to run in the foreground, labelled with the audio
            // heading.
            serviceIntent.setAction("action.startforeground");
            serviceIntent.putExtra("audioName", heading);
            startService(serviceIntent);
        }
        AudioManager audioManager = (AudioManager) this.getBaseContext().getSystemService(Context.AUDIO_SERVICE);
        if (audioManager != null) {
            // Unmuted here so other apps get the microphone back as soon as the screen leaves the
            // foreground.
            audioManager.setMicrophoneMute(false);
        }
        super.onPause();
    }


    /**
     * A window token is needed to hide the soft keyboard, so a plain View stands in when nothing
     * has focus.
     */
    private void hideKeyboard() {
        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        //Find the currently focused view, so we can grab the correct window token from it.
        View view = getCurrentFocus();
        //If no view currently has focus, create a new one, just so we can grab a window token from it
        if (view == null) {
            view = new View(this);
        }
        if (imm != null) {
            // Flags of 0 hide the keyboard however it was shown.
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

}
