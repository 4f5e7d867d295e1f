package com.alsavia.entrance_jp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Launcher.Splash;
import com.alsavia.entrance_jp.Login.Login;
import com.alsavia.entrance_jp.Otp.Otp;
import com.squareup.picasso.PicassoProvider;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on loopback, doing the host's part
 * that Robolectric leaves out (starting Picasso's provider, giving MediaPlayer its media).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    /** Seed students: Asha (institute 1) and Rohan (institute 1, shown ads), both unpaid until a test subscribes them. */
    protected static final String PAID = "9876543210", UNPAID = "9876543211";
    protected static BackendServer backend;

    @Before
    public void startHost() throws Exception {
        backend = BackendServer.start(0);
        System.setProperty("api.base.url", backend.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    @After
    public void stopBackend() {
        backend.stop(); // each test starts on the seed data
    }

    protected static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
    }

    /** Starts Splash as Android's launcher does and gives the screen it opens. */
    protected static Intent launch() throws InterruptedException {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        return started(Robolectric.buildActivity(Splash.class, intent).setup().get());
    }

    /** Types the phone into the Login opened by the intent and gives the Otp screen it opens. */
    protected static Otp otp(Intent loginIntent, String phone) throws InterruptedException {
        Login login = Robolectric.buildActivity(Login.class, loginIntent).setup().get();
        type(login, phone);
        return Robolectric.buildActivity(Otp.class, started(login)).setup().get();
    }

    protected static void type(Login login, String phone) {
        ((EditText) login.findViewById(R.id.mobile)).setText(phone);
        login.onClickLogin(null);
    }

    protected static void verify(Otp otp, String code) {
        ((EditText) otp.findViewById(R.id.otpET)).setText(code);
        otp.onClickVerify(null);
    }

    /**
     * Signs the phone in as the app does, from a signed-out start: Splash, Login, then Otp with the
     * code the stand-in sent. Gives the screen Splash then routes to.
     */
    protected static Intent signIn(String phone) throws InterruptedException {
        prefs().edit().clear().commit();
        Otp otp = otp(launch(), phone);
        verify(otp, backend.lastCodeSentTo(phone));
        return started(Robolectric.buildActivity(Splash.class, started(otp)).setup().get());
    }

    /** Home, as a signed-in user of the phone sees it. */
    protected static Home home(String phone) throws InterruptedException {
        return Robolectric.buildActivity(Home.class, signIn(phone)).setup().get();
    }

    /** Taps the view on the screen that shows these words; false when none does. */
    protected static boolean press(Activity activity, String words) {
        ArrayList<View> found = new ArrayList<>();
        activity.getWindow().getDecorView().findViewsWithText(found, words, View.FIND_VIEWS_WITH_TEXT);
        for (View view : found) {
            if (((TextView) view).getText().toString().equals(words))
                return view.performClick();
        }
        return false;
    }

    /** Taps the button with these words and gives the screen it opens. */
    protected static Intent tap(Activity activity, String words) throws InterruptedException {
        press(activity, words);
        return started(activity);
    }

    /** Points the app at a loopback port nobody listens on, as when the backend is down. */
    protected static void backendDown() throws IOException {
        try (ServerSocket closed = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            System.setProperty("api.base.url", "http://localhost:" + closed.getLocalPort() + "/");
        }
    }

    /** Runs the main looper until the condition holds, while replies come in over loopback. */
    protected static void until(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 500; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean())
                return;
            Thread.sleep(10);
        }
        fail("timed out");
    }

    /** The screen the activity started last, waiting for it to be started. */
    protected static Intent started(Activity activity) throws InterruptedException {
        Intent[] next = new Intent[1];
        until(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    protected static String screen(Intent intent) {
        return intent.getComponent().getShortClassName().replaceAll(".*\\.", "");
    }
}
