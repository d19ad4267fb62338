/*
 * Posts the typed text as a status update of the signed-in Twitter user. When the cache holds
 * Twitter data, a tap on the tweet button posts at once; otherwise it opens TwitterLoginView for a
 * result. A result code equal to TWITTER_LOGIN_SELECTED then posts, and TWITTER_LOGIN_FAILURE
 * shows a toast. The post runs in an AsyncTask with a token built from the cached access token and
 * secret, and the progress bar is shown for as long as the task runs. A text watcher keeps a
 * counter of the characters left out of MAX_TWEET_LENGTH.
 */
package com.prisalor.layout.views.custom;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.layout.views.CommonView;
import com.prisalor.layout.views.TwitterLoginView;
import com.prisalor.utils.ViewUtils;

import twitter4j.Twitter;
import twitter4j.TwitterException;
import twitter4j.auth.AccessToken;

/**
 * Posts a tweet as the signed-in Twitter user, signing in through TwitterLoginView first when
 * the cache has no Twitter user. A counter shows how many of the 140 characters are left.
 */
public class TweetActivity extends CommonView {
    /**
     * Only drives the counter, which shows this value minus the current text length; for example,
     * 100 typed characters show 40.
     */
    private static final int MAX_TWEET_LENGTH = 140;

    private EditText tweetText;
    private TextView counterText;

    @Override
    protected int getLayoutId() {
        return R.layout.twitter_layout;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tweetText = (EditText) findViewById(R.id.twitter_text_edittext);
        counterText = (TextView) findViewById(R.id.twitter_text_counter);
        // The counter shows the full 140 until the first text change arrives.
        counterText.setText(String.valueOf(MAX_TWEET_LENGTH));

        tweetText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Runs after every edit, including the clear after a successful post, so the
                // counter returns to 140 at that point.
                counterText.setText(String.valueOf(MAX_TWEET_LENGTH - s.length()));
            }
        });

        findViewById(R.id.twitter_tweet_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacher().hasTwitterData()) {
                    tweet();
                } else {
                    Intent intent = new Intent(getApplicationContext(), TwitterLoginView.class);
                    startActivityForResult(intent, TWITTER_LOGIN_SELECTED);
                }
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The post after login depends on the result code alone; any code other than these two
        // goes to the base class.
        if (TWITTER_LOGIN_SELECTED == resultCode) {
            tweet();
        } else if (TWITTER_LOGIN_FAILURE == resultCode) {
            ViewUtils.showShortToast(getApplicationContext(), R.string.twitter_login_failure);
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    private void tweet() {
        // Text and token are read on the main thread before the task starts, so the background
        // work uses this snapshot and never touches the views.
        final String text = tweetText.getText().toString();
        final AccessToken token = new AccessToken(cacher().getTwitterAccessToken(),
                cacher().getTwitterAccessTokenSecret());
        showProgressBar();
        new AsyncTask<Void, Void, Boolean>() {
            @Override
            protected Boolean doInBackground(Void... voids) {
                // Each post gets a new Twitter instance that carries the cached token.
                Twitter twitter = TwitterLoginView.createTwitter();
                twitter.setOAuthAccessToken(token);
                try {
                    twitter.updateStatus(text);
                    return true;
                } catch (TwitterException e) {
                    // Any Twitter failure turns into false; the exception is dropped, so the toast
                    // cannot say what went wrong.
                    return false;
                }
            }

            @Override
            protected void onPostExecute(Boolean posted) {
                stopProgressBar();
                if (posted) {
                    // The field is cleared only after a successful post, so a failed post keeps
                    // the text for another try.
                    tweetText.setText("");
                    ViewUtils.showShortToast(getApplicationContext(), R.string.twitting_successful);
                } else {
                    ViewUtils.showShortToast(getApplicationContext(), R.string.twitting_failure);
                }
            }
        }.execute();
    }
}
