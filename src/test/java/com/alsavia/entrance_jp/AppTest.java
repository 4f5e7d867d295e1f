package com.alsavia.entrance_jp;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.squareup.picasso.PicassoProvider;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.function.BooleanSupplier;

import backend.BackendServer;

/**
 * Runs the app under Robolectric against the backend stand-in on loopback, doing the host's part
 * that Robolectric leaves out (starting Picasso's provider, giving MediaPlayer its media).
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

    protected static BackendServer backend;

    @Before
    public void startHost() throws Exception {
        if (backend == null)
            backend = BackendServer.start(0);
        System.setProperty("api.base.url", backend.baseUrl());
        Robolectric.setupContentProvider(PicassoProvider.class);
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(60000, 0));
    }

    /** Stores a signed-in seed user as Otp does; expiry is days from today, or null for none. */
    protected static SharedPreferences signIn(int userId, int instituteId, Integer expiresInDays) {
        String expiry = expiresInDays == null ? null : new SimpleDateFormat("yyyy-MM-dd", Locale.US)
                .format(new Date(System.currentTimeMillis() + expiresInDays * 86400000L));
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
        sp.edit().putInt("user_id", userId).putInt("institute_id", instituteId)
                .putString("token", "t" + userId).putString("y_key", "key")
                .putString("expiry_date", expiry).commit();
        return sp;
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
