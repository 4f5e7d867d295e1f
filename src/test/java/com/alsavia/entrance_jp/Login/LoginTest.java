/*
 * Walks sign-in from the phone number to Home: Login gets a token for a ten-digit phone, Otp
 * checks the code the backend recorded as sent, Splash routes by the stored user, and Details
 * joins an institute. Tests check what sign-in writes to preferences, and that an unpaid user sees
 * the expired dialog until a subscription sets payment_status to 1. A short number, a refused
 * token request and the isExpiredUser extra are covered too.
 */
package com.alsavia.entrance_jp.Login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.widget.EditText;

import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.AppUtils.CommonUtils;
import com.alsavia.entrance_jp.Details.Details;
import com.alsavia.entrance_jp.Home.ExpiredUserDialog;
import com.alsavia.entrance_jp.Home.Home;
import com.alsavia.entrance_jp.Launcher.Splash;
import com.alsavia.entrance_jp.Otp.Otp;
import com.alsavia.entrance_jp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

public class LoginTest extends AppTest {

    private static Login login(Intent intent) {
        // setup runs create, start and resume, so any dialog the extras call for is already
        // showing on return.
        return Robolectric.buildActivity(Login.class, intent).setup().get();
    }

    private static void toasted(String text) throws InterruptedException {
        until(() -> text.equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void signsInWithSentCodeOnlyAsUnpaidUntilSubscribed() throws Exception {
        String phone = PAID;
        Otp otp = otp(new Intent(), phone);
        assertEquals(phone, otp.getIntent().getStringExtra("phone"));
        assertNotNull(otp.getIntent().getStringExtra("token"));
        toasted("Otp Sent");
        String code = backend.lastCodeSentTo(phone);
        // Picking between two fixed codes guarantees a six-digit code that differs from the real
        // one.
        verify(otp, code.equals("000000") ? "111111" : "000000");
        toasted("Invalid OTP");
        // A wrong code stores no user and starts no screen.
        assertFalse(prefs().contains("user_id"));
        assertNull(shadowOf(otp).getNextStartedActivity());

        verify(otp, code);
        Intent splash = started(otp);
        assertEquals("Splash", screen(splash));
        SharedPreferences sp = prefs();
        assertEquals(1, sp.getInt("user_id", 0));
        assertEquals(1, sp.getInt("institute_id", 0));
        assertNotNull(sp.getString("token", null));
        assertEquals("AIzaSyStandInDeveloperKey0001", sp.getString("y_key", null));
        // Payment status is still 0 because this user has not been subscribed yet.
        assertEquals(0, sp.getInt("payment_status", -1));
        assertEquals("asha.png", sp.getString("user_image", null));
        Intent home = started(Robolectric.buildActivity(Splash.class, splash).setup().get());
        assertEquals("Home", screen(home));
        // For the unpaid user the expiry check returns false and shows the expired dialog.
        assertFalse(CommonUtils.checkUserExpiry(Robolectric.buildActivity(Home.class, home).setup().get()));
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpiredUserDialog);

        backend.subscribe(phone, 30);
        Home paid = home(phone);
        // The same preferences object now reads payment status 1, and the expiry check passes.
        assertEquals(1, sp.getInt("payment_status", -1));
        assertTrue(CommonUtils.checkUserExpiry(paid));
    }

    @Test
    public void userWithNoInstituteJoinsReferredInstituteInDetails() throws Exception {
        Intent launch = new Intent(Intent.ACTION_VIEW, Uri.parse("https://app.example/join?institute=7"));
        Intent login = started(Robolectric.buildActivity(Splash.class, launch).setup().get());
        // The link's institute 7 is saved as the referral code before sign-in begins.
        until(() -> prefs().getInt("referralCode", 0) == 7);
        String phone = "9876543213";
        Otp otp = otp(login, phone);
        toasted("Otp Sent");
        verify(otp, backend.lastCodeSentTo(phone));
        Intent splash = started(otp);
        // A user with no institute is stored with institute_id -1, which Splash routes to Details.
        assertEquals(-1, prefs().getInt("institute_id", 0));
        Intent details = started(Robolectric.buildActivity(Splash.class, splash).setup().get());
        assertEquals("Details", screen(details));

        Details form = Robolectric.buildActivity(Details.class, details).setup().get();
        // Details fills the code field from the saved referral; submitting it joins institute 7
        // and opens Home.
        assertEquals("7", ((EditText) form.findViewById(R.id.instituteCodeET)).getText().toString());
        form.onClickSubmit(null);
        assertEquals("Home", screen(started(form)));
        assertEquals(7, prefs().getInt("institute_id", 0));
    }

    @Test
    public void rejectsPhoneNotTenLongAndReportsRefusedToken() throws Exception {
        Login login = login(new Intent());
        type(login, "987654321");
        // Nine digits are refused at once with a toast, before any request is made.
        assertEquals("Invalid Phone Number", ShadowToast.getTextOfLatestToast());
        until(() -> true);
        assertNull(shadowOf(login).getNextStartedActivity());

        backendDown();
        type(login, "9876543210");
        // With the backend down the token request fails and the error toast shows.
        toasted("An Error Occurred...");
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void expiredUserFlagShowsDialog() {
        login(new Intent().putExtra("isExpiredUser", false));
        // The dialog appears only when the flag is true.
        assertNull(ShadowDialog.getLatestDialog());
        login(new Intent().putExtra("isExpiredUser", true));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog instanceof ExpiredUserDialog && dialog.isShowing());
    }
}
