/*
 * Tests the Audios list screen against the loopback backend: the rows and ads each kind of student
 * sees, how missing, empty and failed replies are routed, bookmarking, taps that open a player
 * chosen by file extension, and the report menu. open() builds the screen straight from an intent
 * for standard 1 and is also used by AudioPlayerTest. rows() waits until the reply is on screen,
 * judged by both the row count and the hidden progress bar. Tests sign in before opening the list
 * and subscribe the student where a paid, unexpired user is needed.
 */
package com.alsavia.entrance_jp.Home.Audio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.alsavia.entrance_jp.AppTest;
import com.alsavia.entrance_jp.ExamPopup;
import com.alsavia.entrance_jp.Home.ExpiredUserDialog;
import com.alsavia.entrance_jp.R;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.LocalDate;

public class AudiosTest extends AppTest {

    /**
     * Subject, chapter and the isToday flag go in as extras; setup runs the activity to resumed,
     * and the list's reply arrives later over loopback.
     */
    static Audios open(int subject, int chapter, boolean today) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), Audios.class)
                .putExtra("subject_id", subject).putExtra("chapter_id", chapter)
                .putExtra("standard_id", 1).putExtra("isToday", today);
        return Robolectric.buildActivity(Audios.class, intent).setup().get();
    }

    /** The list's shown rows once the reply is in. */
    private static RecyclerView rows(Audios audios, int count) throws InterruptedException {
        RecyclerView rv = audios.findViewById(R.id.videosRV);
        // Both checks are needed: for an empty list a count of 0 holds before any reply arrives,
        // so only the hidden progress bar shows that the reply is in.
        until(() -> rv.getChildCount() == count && audios.findViewById(R.id.circularProgressBar).getVisibility() == View.GONE);
        return rv;
    }

    private static String text(RecyclerView rv, int row, int id) {
        // Trimmed, so whitespace around the bound text does not affect comparisons.
        return ((TextView) rv.getChildAt(row).findViewById(id)).getText().toString().trim();
    }

    private static int icon(RecyclerView rv, int row) {
        // Resource id of the row's bookmark button drawable: bookmark_first_24 when unmarked,
        // bookmark_24 when marked.
        return shadowOf(((ImageButton) rv.getChildAt(row).findViewById(R.id.videos_icon)).getDrawable()).getCreatedFromResId();
    }

    @Test
    public void listsRegularAndTodaysAudiosWithAdsForUnpaidUsers() throws Exception {
        // UNPAID has ad_status 1, so both ad views show; today's list for chapter 1 has only Laws
        // of motion.
        signIn(UNPAID); // ad_status 1
        Audios audios = open(1, 1, true);
        assertEquals("Laws of motion", text(rows(audios, 1), 0, R.id.videos_text1));
        assertEquals(View.VISIBLE, audios.findViewById(R.id.adViewTop).getVisibility());
        assertEquals(View.VISIBLE, audios.findViewById(R.id.adViewBottom).getVisibility());

        // Once subscribed and signed in again, the regular list has two rows, the upload time is
        // today at midnight, and the ads are hidden.
        backend.subscribe(UNPAID, 30);
        signIn(UNPAID);
        audios = open(1, 1, false);
        RecyclerView rv = rows(audios, 2);
        assertEquals(LocalDate.now() + " 00:00:00", text(rv, 0, R.id.timeTV));
        assertEquals("Laws of motion", text(rv, 0, R.id.videos_text1));
        assertTrue(text(rv, 0, R.id.videos_text2).startsWith("Newton's three laws with solved examples"));
        assertEquals("Friction", text(rv, 1, R.id.videos_text1));
        assertEquals(View.GONE, audios.findViewById(R.id.adViewTop).getVisibility());
    }

    @Test
    public void nullListEmptyListAndFailure() throws Exception {
        signIn(PAID);
        // Chapter 99 is answered with a null list, which opens PageNotFound and finishes the
        // screen.
        Audios audios = open(1, 99, false);
        assertEquals("PageNotFound", screen(started(audios)));
        assertTrue(audios.isFinishing());

        // Chapter 2 is answered with an empty list: no rows, nothing started, and the screen stays
        // open.
        audios = open(1, 2, false);
        rows(audios, 0);
        assertNull(shadowOf(audios).getNextStartedActivity());
        assertTrue(!audios.isFinishing());

        // With the base url on a closed port, the failed request opens ConnectionFail and finishes
        // the screen.
        backendDown();
        audios = open(1, 1, false);
        assertEquals("ConnectionFail", screen(started(audios)));
        assertTrue(audios.isFinishing());
    }

    @Test
    public void bookmarkAndTapNeedAnUnexpiredUser() throws Exception {
        backend.subscribe(PAID, 30);
        signIn(PAID);
        RecyclerView rv = rows(open(1, 1, false), 2);
        assertEquals(R.drawable.bookmark_first_24, icon(rv, 0));
        rv.getChildAt(0).findViewById(R.id.videos_icon).performClick();
        // The icon switches to bookmarked once the tap is handled.
        until(() -> icon(rv, 0) == R.drawable.bookmark_24);
        // The backend now lists it bookmarked for this user.
        int shown = 0;
        // The bookmark may not be stored yet when the icon changes, so the list is reopened up to
        // 50 times until a fresh load shows it marked.
        for (int i = 0; i < 50 && shown != R.drawable.bookmark_24; i++)
            shown = icon(rows(open(1, 1, false), 2), 0);
        assertEquals(R.drawable.bookmark_24, shown);

        signIn(UNPAID); // unpaid and expired
        Audios audios = open(1, 1, false);
        RecyclerView expired = rows(audios, 2);
        // An unpaid, expired user tapping the bookmark gets ExpiredUserDialog instead of a
        // request.
        expired.getChildAt(0).findViewById(R.id.videos_icon).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ExpiredUserDialog);
        expired.getChildAt(0).performClick();
        // Idles once so anything the row tap posted is handled before the checks that nothing
        // opened and the icon stayed unmarked.
        until(() -> true);
        assertEquals(R.drawable.bookmark_first_24, icon(expired, 0));
        assertNull(shadowOf(audios).getNextStartedActivity());
    }

    @Test
    public void tapOpensPlayerByExtension() throws Exception {
        backend.subscribe(PAID, 30);
        signIn(PAID);
        Audios audios = open(1, 1, false);
        RecyclerView rv = rows(audios, 2);
        // Row 0 is lesson1.mp3 and opens AudioPlayer with id, url, heading and upload time as
        // extras; row 1 opens AudioExoPlayer.
        rv.getChildAt(0).performClick();
        Intent mp3 = started(audios);
        assertEquals("AudioPlayer", screen(mp3));
        assertEquals(1, mp3.getIntExtra("id", 0));
        assertEquals("lesson1.mp3", mp3.getStringExtra("video_url"));
        assertEquals("Laws of motion", mp3.getStringExtra("heading"));
        assertEquals(LocalDate.now() + " 00:00:00", mp3.getStringExtra("upload_time"));
        rv.getChildAt(1).performClick();
        assertEquals("AudioExoPlayer", screen(started(audios)));

        Audios chemistry = open(2, 3, false);
        rows(chemistry, 1).getChildAt(0).performClick();
        // Chemistry chapter 3's only row also opens AudioExoPlayer.
        assertEquals("AudioExoPlayer", screen(started(chemistry)));
    }

    @Test
    public void reportMenuOpensExamPopupWhichSendsOnlyNonEmptyReports() throws Exception {
        backend.subscribe(PAID, 30);
        signIn(PAID);
        Audios audios = open(1, 1, false);
        rows(audios, 2).getChildAt(0).findViewById(R.id.more).performClick();
        // The row menu is shown in a popup window holding the menu's list.
        ListView menu = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
        // Menu item 0 opens ExamPopup for content 1 with type 5; capsule rows send type 3.
        menu.performItemClick(null, 0, 0);
        Intent report = started(audios);
        assertEquals("ExamPopup", screen(report));
        assertEquals(1, report.getIntExtra("con_id", 0));
        assertEquals(5, report.getIntExtra("type", 0));

        ExamPopup popup = Robolectric.buildActivity(ExamPopup.class, report).setup().get();
        // An empty report is refused with a toast; a written one is sent, the popup finishes, and
        // the backend then holds "1:5:1:Audio cuts off".
        popup.onClickSend(null);
        assertEquals("Please write your report", ShadowToast.getTextOfLatestToast());
        ((EditText) popup.findViewById(R.id.reportET)).setText("Audio cuts off");
        popup.onClickSend(null);
        until(popup::isFinishing);
        assertTrue(backend.reports().contains("1:5:1:Audio cuts off"));
    }
}
