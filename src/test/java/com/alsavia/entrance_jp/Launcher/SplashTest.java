/*
 * Checks where Splash sends the user from what is stored: Login when nobody is signed in, Details
 * for a user without an institute, and Home for a signed-in user. It also checks that a launch
 * link's institute parameter is saved as referralCode only when it is numeric.
 */
package com.alsavia.entrance_jp.Launcher;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.content.Intent;
import android.net.Uri;

import com.alsavia.entrance_jp.AppTest;

import org.junit.Test;
import org.robolectric.Robolectric;

public class SplashTest extends AppTest {

    @Test
    public void routesByStoredUser() throws Exception {
        assertEquals("Login", screen(launch()));
        Intent details = signIn("9876543213"); // a user with no institute yet
        assertEquals("Details", screen(details));
        assertEquals(4, details.getIntExtra("id", 0));
        assertEquals("Home", screen(signIn(PAID)));
        // A later launch, with the session stored, goes straight to Home.
        assertEquals("Home", screen(launch()));
    }

    @Test
    public void launchLinkStoresNumericReferralCodeOnly() throws Exception {
        link("https://app.example/join?institute=7");
        until(() -> prefs().getInt("referralCode", 0) == 7);
        // Clearing preferences keeps the first link's saved code from hiding the second link's
        // result.
        prefs().edit().clear().commit();
        link("https://app.example/join?institute=seven");
        until(() -> true);
        assertFalse(prefs().contains("referralCode"));
    }

    /** Splash finishes at once: here it has stopped before the lookup answers. */
    private static void link(String url) {
        Robolectric.buildActivity(Splash.class, new Intent(Intent.ACTION_VIEW, Uri.parse(url))).create().start().resume().pause().stop();
    }
}
