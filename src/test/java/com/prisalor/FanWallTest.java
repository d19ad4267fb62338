/*
 * Covers the fan wall tab, its replies screen, adding comments through Facebook or Twitter, and
 * the Twitter tab. Sign-ins run against the in-process server: signInToTwitter reads where the
 * authorize page redirects over HTTP and feeds that callback to the login WebView's client, and
 * postComment fills in and posts the comment screen. Both finish by handing the finished
 * activity's result back with receiveResult, since Robolectric does not return results by itself.
 * assertShown and waitForToast poll through waitFor because loads run on worker threads.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.android.Facebook;
import com.prisalor.api.CachingManager;
import com.prisalor.facebook.SessionStore;
import com.prisalor.layout.R;
import com.prisalor.layout.views.FanAddCommentsView;
import com.prisalor.layout.views.FanWallView;
import com.prisalor.layout.views.TwitterLoginView;
import com.prisalor.layout.views.custom.TweetActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.HttpURLConnection;
import java.net.URL;
import java.util.concurrent.Callable;

/** The fan wall tab (comments, replies, adding them via Facebook or Twitter) and the tweet screen. */
public class FanWallTest extends AppTestCase {

    @Test
    public void showsCommentsAndATapOpensReplies() throws Exception {
        FanWallView wall = openTab(startApp(), "Fan Wall");
        assertShown(wall, "Lovely garden party.");
        // Tapping a comment opens its replies in another FanWallView.
        FanWallView replies = open(click(wall, "Best coffee in town!"));
        assertShown(replies, "Agreed, the latte is great.");
        assertShown(replies, "And the cakes!");
    }

    @Test
    public void repliesThatFailToLoadShowNoneOfTheWallsComments() throws Exception {
        FanWallView wall = openTab(startApp(), "Fan Wall");
        assertShown(wall, "Lovely garden party.");
        Intent replies = click(wall, "Best coffee in town!");
        // Pointing the app at port 1 after the wall has loaded makes the replies request fail.
        System.setProperty("prisalor.server", "http://127.0.0.1:1");
        FanWallView failed = open(replies);
        // Waits until the latest dialog closes, i.e. the failed load has ended, before checking
        // the list.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !ShadowDialog.getLatestDialog().isShowing();
            }
        });
        // No adapter means the failed replies screen shows none of the wall's comments.
        assertNull(((ListView) failed.findViewById(R.id.comments_list_view)).getAdapter());
    }

    @Test
    public void addsACommentViaFacebook() throws Exception {
        FanWallView wall = openTab(startApp(), "Fan Wall");
        wall.findViewById(R.id.choose_login_account).performClick();
        wall.findViewById(R.id.add_via_facebook_button).performClick();
        postComment(wall, "Signed in with Facebook");
        assertShown(wall, "Stand-in User");
    }

    @Test
    public void aSignInOpensOneCommentScreenForTheWallWhereFacebookWasChosen() throws Exception {
        // The Facebook session is saved before the app starts.
        saveFacebookSession();
        FanWallView wall = openTab(startApp(), "Fan Wall");
        // A replies screen is opened and finished first; the sign-in on the wall must still start
        // one comment screen, for the wall itself with no parent id.
        open(click(wall, "Best coffee in town!")).finish();
        wall.findViewById(R.id.facebook_login_button).performClick();
        wall.findViewById(R.id.choose_login_account).performClick();
        wall.findViewById(R.id.add_via_facebook_button).performClick();
        assertNull(nextStarted().getStringExtra("FAN_WALL_COMMENT_PARENT_ID"));
        // Gives any second start or toast time to arrive, then checks that none did.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        assertEquals(0, ShadowToast.shownToastCount());
    }

    @Test
    public void aSavedSessionAddsViaFacebookAtTheFirstTap() throws Exception {
        saveFacebookSession();
        FanWallView wall = openTab(startApp(), "Fan Wall");
        wall.findViewById(R.id.choose_login_account).performClick();
        wall.findViewById(R.id.add_via_facebook_button).performClick();
        // With a saved session the first tap starts the comment screen flagged for Facebook and
        // caches the user's name.
        assertTrue(nextStarted().getBooleanExtra("ADD_COMMENT_VIA_FACEBOOK", false));
        assertEquals("Stand-in User", CachingManager.instance().getFacebookUserName());
    }

    @Test
    public void addsAReplyViaTwitter() throws Exception {
        FanWallView replies = open(click(openTab(startApp(), "Fan Wall"), "Best coffee in town!"));
        replies.findViewById(R.id.choose_login_account).performClick();
        replies.findViewById(R.id.add_via_twitter_button).performClick();
        // The test expects 2 as the login's result code after agreeing and 3 after refusing.
        assertEquals(2, signInToTwitter(replies, true));
        postComment(replies, "A reply from Twitter");
        assertShown(replies, "sample_fan");
    }

    @Test
    public void tweetsFromTheTwitterTab() throws Exception {
        TweetActivity tweet = openTab(startApp(), "Twitter");
        EditText text = (EditText) tweet.findViewById(R.id.twitter_text_edittext);
        text.setText("Hello store");
        // The counter shows the characters left: 140 minus the 11 of "Hello store" is 129.
        assertEquals("129", ((TextView) tweet.findViewById(R.id.twitter_text_counter)).getText().toString());
        tweet.findViewById(R.id.twitter_tweet_button).performClick();
        signInToTwitter(tweet, true);
        waitForToast(tweet.getString(R.string.twitting_successful));
        // A successful tweet clears the text field.
        assertEquals("", text.getText().toString());
    }

    @Test
    public void aRefusedTwitterSignInReturnsFailure() throws Exception {
        FanWallView wall = openTab(startApp(), "Fan Wall");
        wall.findViewById(R.id.choose_login_account).performClick();
        wall.findViewById(R.id.add_via_twitter_button).performClick();
        assertEquals(3, signInToTwitter(wall, false));
        waitForToast(wall.getString(R.string.twitter_login_failure));
    }

    @Test
    public void anEmptyCommentIsNotPosted() throws Exception {
        FanWallView wall = openTab(startApp(), "Fan Wall");
        // With a Twitter token already set, the tap opens the comment screen straight away, with
        // no login screen.
        CachingManager.instance().setTwitterAccessToken("token", "secret");
        wall.findViewById(R.id.choose_login_account).performClick();
        wall.findViewById(R.id.add_via_twitter_button).performClick();
        FanAddCommentsView add = open(nextStarted());
        add.findViewById(R.id.comments_post).performClick();
        waitForToast(add.getString(R.string.comment_must_fill));
        // Posting empty text shows the must-fill toast and leaves the comment screen open.
        assertFalse(add.isFinishing());
    }

    /**
     * Plays the browser for the started TwitterLoginView: reads where the authorize page redirects (the callback,
     * without its verifier when the user refuses), hands that to the WebView's client, and passes the login's result
     * back to the screen that asked for it.
     */
    private static int signInToTwitter(Activity from, boolean agree) throws Exception {
        Intent loginIntent = nextStarted();
        final TwitterLoginView login = open(loginIntent);
        final WebView web = (WebView) login.findViewById(R.id.twitter_oauth_internal_webview);
        // The login screen loads the authorize page after a request on a worker thread, so the
        // test polls for its URL.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return shadowOf(web).getLastLoadedUrl() != null;
            }
        });
        HttpURLConnection page = (HttpURLConnection) new URL(shadowOf(web).getLastLoadedUrl()).openConnection();
        // With redirects off, the Location header holds the callback instead of being followed.
        page.setInstanceFollowRedirects(false);
        String callback = page.getHeaderField("Location");
        assertTrue(callback.startsWith(TwitterLoginView.TWITTER_CALLBACK_URL));
        if (!agree) {
            // A refusal is acted out with a callback that carries a denied parameter and no
            // verifier.
            callback = TwitterLoginView.TWITTER_CALLBACK_URL + "?denied=x";
        }
        // The WebView's client must claim the callback URL itself, returning true.
        assertTrue(shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, callback));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return login.isFinishing();
            }
        });
        // The login's result code is passed back to the asking screen with no data intent.
        shadowOf(from).receiveResult(loginIntent, shadowOf(login).getResultCode(), null);
        return shadowOf(login).getResultCode();
    }

    private static void saveFacebookSession() {
        // A session holding only an access token is saved through SessionStore so the app finds it
        // at start.
        Facebook session = new Facebook();
        session.setAccessToken("saved-token");
        SessionStore.save(session, RuntimeEnvironment.getApplication());
    }

    /** Writes the text in the started comment screen, posts it and hands its result back to the wall. */
    private static void postComment(FanWallView wall, String text) throws Exception {
        Intent addIntent = nextStarted();
        final FanAddCommentsView add = open(addIntent);
        ((EditText) add.findViewById(R.id.comment_edit_text)).setText(text);
        add.findViewById(R.id.comments_post).performClick();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return add.isFinishing();
            }
        });
        // The comment screen must finish with code 4; that code is handed to the wall, which then
        // has to show the new text.
        assertEquals(4, shadowOf(add).getResultCode());
        shadowOf(wall).receiveResult(addIntent, 4, null);
        assertShown(wall, text);
    }

    static void assertShown(final Activity screen, final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return find(screen.getWindow().getDecorView(), text) != null;
            }
        });
    }

    private static void waitForToast(final String text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Only the latest toast is compared, so a later toast hides an earlier match.
                return text.equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }
}
