package com.alsavia.entrance_jp.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.alsavia.entrance_jp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

public class SplashTest extends AppTest {

    private Intent launch(Intent intent) throws InterruptedException {
        return started(Robolectric.buildActivity(Splash.class, intent).setup().get());
    }

    private Intent launch() throws InterruptedException {
        return launch(new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER));
    }

    @Test
    public void routesByStoredUser() throws Exception {
        assertEquals("Login", screen(launch()));
        signIn(4, -1, null);
        Intent details = launch();
        assertEquals("Details", screen(details));
        assertEquals(4, details.getIntExtra("id", 0));
        signIn(1, 1, 365);
        assertEquals("Home", screen(launch()));
    }

    @Test
    public void launchLinkStoresNumericReferralCodeOnly() throws Exception {
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/join?institute=7")));
        until(() -> prefs().getInt("referralCode", 0) == 7);
        prefs().edit().clear().commit();
        launch(new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/join?institute=seven")));
        until(() -> true);
        assertFalse(prefs().contains("referralCode"));
    }

    private static android.content.SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("user_and_institute_id", Context.MODE_PRIVATE);
    }
}
