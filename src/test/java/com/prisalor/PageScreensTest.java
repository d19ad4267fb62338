/*
 * Drives the page screens under Robolectric. Each test starts the app or builds an intent itself,
 * opens a screen, and taps views. It then checks one of three things: the intent a tap started,
 * the URL the shadow WebView last loaded, or the latest toast and whether the screen is finishing.
 * Toasts and started activities come from Robolectric's global shadows, so each check must follow
 * the tap that produced it. The helpers at the end read a WebView's last URL, fill and submit the
 * tip form, and check a failure toast after draining the main looper.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.InfoDetailActivity;
import com.prisalor.layout.views.RssDetailActivity;
import com.prisalor.layout.views.VoiceRecordingView;
import com.prisalor.layout.views.WebActivity;
import com.prisalor.layout.views.WebTiersView;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * The page screens (web page and tiers, home) and the tip calculator, videos and voice, and the failures of the
 * detail screens (ListScreensTest opens info, event and feed details from their lists).
 */
public class PageScreensTest extends AppTestCase {

    @Test
    public void homeShowsAndCachesItsBackgroundAndCallsAndShowsThePlace() throws Exception {
        HomeView home = startApp();
        // click returns the intent that the tap started rather than opening it, so the call can be
        // inspected without dialling.
        Intent call = click(home, home.getString(R.string.call_us));
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:+441234567890", call.getDataString());
        // The geo URI carries the same coordinates both as its position and as its map query.
        assertEquals("geo:51.5072,-0.1276?q=51.5072,-0.1276",
                click(home, home.getString(R.string.directions)).getDataString());
        // assertSame checks that the layout's background is the very Drawable held by the cache
        // reference, not an equal one.
        assertNotNull(CachingManager.instance().getHomeBackgroundRef().get());
        assertSame(CachingManager.instance().getHomeBackgroundRef().get(),
                home.findViewById(R.id.home_layout).getBackground());
    }

    @Test
    public void webTabShowsItsPage() throws Exception {
        Activity web = openTab(startApp(), "Website");
        // loadedUrl reads the shadow WebView's record, so nothing is fetched.
        assertEquals("http://www.example.com/store/", loadedUrl(web));
    }

    @Test
    public void webTabWithoutUrlListsItsPagesAndOpensOneWhereBackGoesBackFirst() throws Exception {
        startApp();
        // The tiers view is built directly with only TAB_SPECIAL_ID, so it has no URL of its own
        // and must list its pages.
        Intent tab = new Intent(RuntimeEnvironment.getApplication(), WebTiersView.class);
        tab.putExtra("TAB_SPECIAL_ID", "1006");
        WebActivity page = open(click(open(tab), "Gift cards"));
        assertEquals("http://www.example.com/store/gifts.html", loadedUrl(page));

        // The shadow is told the WebView has history. Back should then call goBack once and keep
        // the activity open instead of finishing it.
        shadowOf((WebView) page.findViewById(R.id.webview)).setCanGoBack(true);
        page.onBackPressed();
        assertEquals(1, shadowOf((WebView) page.findViewById(R.id.webview)).getGoBackInvocations());
        assertFalse(page.isFinishing());
    }

    @Test
    public void webPageWithoutDataOrUrlFails() throws Exception {
        startApp();
        // The intent has no extras at all, which is the case the failure toast covers.
        Activity page = open(new Intent(RuntimeEnvironment.getApplication(), WebActivity.class));
        assertToastAndFinished(page, R.string.web_view_failure);
    }

    @Test
    public void infoDetailThatFailsToLoadFails() throws Exception {
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), InfoDetailActivity.class);
        intent.putExtra("ITEMID", "999");
        // The item id is one that fails to load. The failure arrives asynchronously, so the test
        // waits for finishing before reading the toast.
        final Activity detail = open(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return detail.isFinishing();
            }
        });
        assertEquals(detail.getString(R.string.webview_failure_data), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void rssItemWithoutDescriptionFails() throws Exception {
        startApp();
        Activity detail = open(new Intent(RuntimeEnvironment.getApplication(), RssDetailActivity.class));
        // The intent carries no description extra.
        assertToastAndFinished(detail, R.string.web_view_data_failure);
    }

    @Test
    public void tipCalculatorSplitsAmountAndTipBetweenPeople() throws Exception {
        Activity tips = openTab(startApp(), "Tips");
        // 100 plus 15% is 115, and split between 2 people that is 57.50 each.
        assertEquals("57.50", calculateTip(tips, "100", "2", "15"));
    }

    @Test
    public void tipCalculatorRejectsEmptyFieldsNonNumbersAndZeroPeople() throws Exception {
        Activity tips = openTab(startApp(), "Tips");
        calculateTip(tips, "100", "", "15");
        assertEquals(tips.getString(R.string.field_not_filled_message), ShadowToast.getTextOfLatestToast());
        // Zero people gives the format message rather than a division.
        calculateTip(tips, "100", "0", "15");
        assertEquals(tips.getString(R.string.number_incorrect_format_message), ShadowToast.getTextOfLatestToast());
        // Clearing the toast record proves that the next toast comes from the non-number input and
        // not from the zero case.
        ShadowToast.reset();
        // The per-person text stays empty because none of this test's earlier calculations
        // produced an amount.
        assertEquals("", calculateTip(tips, "ten", "2", "15"));
        assertEquals(tips.getString(R.string.number_incorrect_format_message), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void videoTapOpensTheVideo() throws Exception {
        Intent video = click(openTab(startApp(), "Videos"), "Our bakery tour");
        assertEquals(Intent.ACTION_VIEW, video.getAction());
        assertEquals("http://youtube.com/watch?v=vid0002def", video.getDataString());
    }

    @Test
    public void voiceRecordingRecordsPlaysAndSendsToTheTabAddress() throws Exception {
        final VoiceRecordingView voice = openTab(startApp(), "Voice");
        // The description loads asynchronously. The buttons are only tapped once it has text.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return ((TextView) voice.findViewById(R.id.voice_recording_description)).getText().length() > 0;
            }
        });
        // The one-slot array lets the anonymous listener hand back the shadow of the player the
        // app creates.
        final ShadowMediaPlayer[] played = new ShadowMediaPlayer[1];
        ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
            public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
                played[0] = shadow;
            }
        });
        // Play and Send do nothing before a recording exists
        voice.findViewById(R.id.play_button).performClick();
        voice.findViewById(R.id.send_email_button).performClick();
        // No player was created and no activity was started, because no recording exists yet.
        assertNull(played[0]);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());

        TextView record = (TextView) voice.findViewById(R.id.record_button);
        record.performClick();
        // The record button toggles its label from Record to Stop and back.
        assertEquals(voice.getString(R.string.stop), record.getText().toString());
        record.performClick();
        assertEquals(voice.getString(R.string.record), record.getText().toString());

        // The recording is expected under this name in the app's external files directory.
        File file = new File(voice.getExternalFilesDir(null), "voice_recording.3gp");
        // This registers a 1000 ms duration with no preparation delay for the file's path. The
        // shadow player needs that before it can prepare and start the file.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(file.getPath()), new ShadowMediaPlayer.MediaInfo(1000, 0));
        voice.findViewById(R.id.play_button).performClick();
        assertEquals(ShadowMediaPlayer.State.STARTED, played[0].getState());

        Intent send = click(voice, voice.getString(R.string.send));
        assertEquals(Intent.ACTION_SEND, send.getAction());
        // The tab's address is the first recipient.
        assertEquals("voice@example.com", send.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        // The attachment is the URI of the same recording file.
        assertEquals(Uri.fromFile(file), send.getParcelableExtra(Intent.EXTRA_STREAM));
    }

    private static String loadedUrl(Activity screen) {
        return shadowOf((WebView) screen.findViewById(R.id.webview)).getLastLoadedUrl();
    }

    /**
     * Each call overwrites all three fields, presses Calculate, and returns the per-person text,
     * so calls do not depend on one another.
     */
    private static String calculateTip(Activity tips, String amount, String people, String percent) {
        ((EditText) tips.findViewById(R.id.amount_text)).setText(amount);
        ((EditText) tips.findViewById(R.id.people_text)).setText(people);
        ((EditText) tips.findViewById(R.id.tip_percent_text)).setText(percent);
        tips.findViewById(R.id.calculate_button).performClick();
        return ((TextView) tips.findViewById(R.id.each_person_text)).getText().toString();
    }

    private static void assertToastAndFinished(Activity screen, int message) {
        // Idling the main looper runs posted work, such as a toast or finish, before the
        // assertions.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(screen.getString(message), ShadowToast.getTextOfLatestToast());
        assertTrue(screen.isFinishing());
    }
}
