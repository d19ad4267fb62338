package com.prisalor.layout.views;

import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.prisalor.api.HttpUtils;
import com.prisalor.layout.R;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.TwitterFactory;
import twitter4j.auth.AccessToken;
import twitter4j.auth.RequestToken;
import twitter4j.conf.ConfigurationBuilder;

import java.io.IOException;

/**
 * Twitter sign-in (OAuth) in a WebView: gets a request token, shows the authorize page, catches
 * the redirect to the callback URL and trades its verifier for an access token. The user and
 * token go to the cache; the result is TWITTER_LOGIN_SELECTED, or TWITTER_LOGIN_FAILURE.
 */
public class TwitterLoginView extends CommonView {
    public static final String TWITTER_CONSUMER_KEY = "YOUR_TWITTER_CONSUMER_KEY";
    public static final String TWITTER_CONSUMER_SECRET = "YOUR_TWITTER_CONSUMER_SECRET";
    /** The authorize page sends the browser here; the WebView's client catches it, nothing loads it. */
    public static final String TWITTER_CALLBACK_URL = "prisalor-twitter://callback";

    private Twitter twitter;
    private RequestToken requestToken;

    /**
     * A client with the app's consumer key; its OAuth and REST URLs go through the prisalor.server
     * setting like every other request (HttpUtils.rewrite).
     */
    public static Twitter createTwitter() {
        try {
            return new TwitterFactory(new ConfigurationBuilder()
                    .setOAuthConsumerKey(TWITTER_CONSUMER_KEY)
                    .setOAuthConsumerSecret(TWITTER_CONSUMER_SECRET)
                    .setOAuthRequestTokenURL(HttpUtils.rewrite("https://api.twitter.com/oauth/request_token"))
                    .setOAuthAuthorizationURL(HttpUtils.rewrite("https://api.twitter.com/oauth/authorize"))
                    .setOAuthAccessTokenURL(HttpUtils.rewrite("https://api.twitter.com/oauth/access_token"))
                    .setRestBaseURL(HttpUtils.rewrite("https://api.twitter.com/1.1/"))
                    .build()).getInstance();
        } catch (IOException e) {
            // Rethrown unchecked so callers need no handler. A bad setting surfaces when the first
            // client is built.
            throw new IllegalArgumentException("prisalor.server is not a URL", e);
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.twitter_login_view;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    protected boolean shouldShowTabMenu() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        final WebView webView = (WebView) findViewById(R.id.twitter_oauth_internal_webview);
        // The client must be in place before any page loads, so the callback redirect is caught
        // rather than loaded.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A prefix match, so the query string after the callback URL still matches.
                // Returning true keeps the WebView from trying to open the custom scheme.
                if (url.startsWith(TWITTER_CALLBACK_URL)) {
                    requestAccessToken(Uri.parse(url).getQueryParameter("oauth_verifier"));
                    return true;
                }
                return false;
            }
        });

        twitter = createTwitter();
        showProgressBar();
        // Getting the request token is a network call, which Android forbids on the main thread.
        // onPostExecute brings the result back to it.
        new AsyncTask<Void, Void, RequestToken>() {
            @Override
            protected RequestToken doInBackground(Void... voids) {
                try {
                    return twitter.getOAuthRequestToken(TWITTER_CALLBACK_URL);
                } catch (TwitterException e) {
                    // Any Twitter error becomes null, which onPostExecute turns into
                    // TWITTER_LOGIN_FAILURE.
                    return null;
                }
            }

            @Override
            protected void onPostExecute(RequestToken token) {
                stopProgressBar();
                if (token == null) {
                    setResult(TWITTER_LOGIN_FAILURE);
                    finish();
                } else {
                    // Kept for the exchange in requestAccessToken, which must present the same
                    // token the user authorized.
                    requestToken = token;
                    // Not token.getAuthorizationURL(): that reads twitter4j's global settings, not this client's.
                    webView.loadUrl(twitter.getConfiguration().getOAuthAuthorizationURL()
                            + "?oauth_token=" + token.getToken());
                }
            }
        }.execute();
    }

    /**
     * Called on the main thread from the WebView client. It runs only after the authorize page
     * loaded, which happens only once requestToken is set.
     */
    private void requestAccessToken(final String verifier) {
        // A callback without a verifier means the user turned the app down.
        if (verifier == null) {
            setResult(TWITTER_LOGIN_FAILURE);
            finish();
            return;
        }
        new AsyncTask<Void, Void, AccessToken>() {
            @Override
            protected AccessToken doInBackground(Void... voids) {
                try {
                    return twitter.getOAuthAccessToken(requestToken, verifier);
                } catch (TwitterException e) {
                    return null;
                }
            }

            @Override
            protected void onPostExecute(AccessToken token) {
                if (token == null) {
                    setResult(TWITTER_LOGIN_FAILURE);
                } else {
                    // All three cache writes come before the result, so the caller can use the
                    // token as soon as it sees TWITTER_LOGIN_SELECTED.
                    cacher().setTwitterUserName(token.getScreenName());
                    cacher().setTwitterUID(String.valueOf(token.getUserId()));
                    cacher().setTwitterAccessToken(token.getToken(), token.getTokenSecret());
                    setResult(TWITTER_LOGIN_SELECTED);
                }
                // The screen closes on success and failure alike; the result code tells the caller
                // which.
                finish();
            }
        }.execute();
    }
}
