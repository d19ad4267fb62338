/*
 * Lists the comments of one fan wall level, fetched on a background task from the app code and the
 * parent id in the intent, and lets a tap on a top-level comment open another instance of this
 * screen for its replies. An account panel lets the user add a comment through Twitter or
 * Facebook. Each choice either opens the comment form at once with cached credentials, or first
 * signs in: Twitter through a screen that returns a result code, Facebook through session auth
 * events that an inner listener handles. A successful add returns a result code that triggers a
 * reload, and each restart reloads as well.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.facebook.AsyncRequestListener;
import com.prisalor.facebook.LoginButton;
import com.prisalor.facebook.SessionEvents;
import com.prisalor.facebook.SessionStore;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.FallWallAdapter;
import com.prisalor.model.FanWallComment;
import com.prisalor.model.FanWallItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.ViewUtils;
import com.facebook.android.AsyncFacebookRunner;
import com.facebook.android.Facebook;

import java.lang.ref.WeakReference;
import java.util.List;

import org.json.JSONObject;

/**
 * Shows the fan wall comments of one level; a comment opens its replies
 * in a new instance of this view.
 */
public class FanWallView extends CommonView {
    /**
     * Static, so every open instance, reply screens included, shares it. Each load sets it to null
     * and then to the first parsed item, and plugListView reads it when that load's task finishes.
     */
    protected static FanWallItem info;

    /**
     * Permission names handed to the Facebook login button in initViews.
     */
    protected final static String[] PERMISSIONS = new String[]{"publish_stream", "read_stream", "offline_access"};

    protected ViewGroup accountsContentView;
    protected Facebook mFacebook;

    /**
     * Kept so onStop can cancel a load that is still running.
     */
    protected AsyncTask<Void, Void, Void> loadDataTask;

    protected ImageButton chooseAccountsButton;
    protected Button addViaTwitter;
    protected Button cancelAccountsButton;
    protected Button addViaFacebook;
    protected LoginButton logoutFacebookButton;
    /**
     * Null at the top level. It is read from the intent on every load, sent on to the comment
     * form, and decides in plugListView whether rows open replies.
     */
    protected String commentParentId;
    /**
     * Set when the user picks Facebook without cached data. CustomAuthListener acts on a sign-in
     * only while it is set, and clears it before fetching the user.
     */
    protected boolean facebookAsked;
    protected final SessionEvents.AuthListener authListener = new CustomAuthListener();
    protected final SessionEvents.LogoutListener logoutListener = new CustomLogoutListener();
    protected ListView commentsListView;

    @Override
    protected int getLayoutId() {
        return R.layout.fan_wall_layout;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A cancelled AsyncTask does not run onPostExecute, so the progress bar is stopped here
        // instead; a task that has already finished or been cancelled is left alone.
        if (null != loadDataTask &&
                loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()) {

            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Views are found before listeners are set on them, and the load starts last.
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected void onRestart() {
        super.onRestart();

        // reload comments whenever this screen is shown again
        loadData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Undoes the registration done in initViews; without it the shared SessionEvents would
        // keep calling this destroyed screen's listeners.
        SessionEvents.removeAuthListener(authListener);
        SessionEvents.removeLogoutListener(logoutListener);
    }

    /**
     * Result codes are compared on their own, without checking requestCode; the Twitter login and
     * comment results are handled here.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The Twitter login succeeded, so the comment screen opens with Twitter credentials.
        if(TWITTER_LOGIN_SELECTED == resultCode) {
            addComment(false);
        } else if(TWITTER_LOGIN_FAILURE == resultCode) {
            // Only a short toast is shown; the account panel stays closed.
            ViewUtils.showShortToast(getApplicationContext(), R.string.twitter_login_failure);
        } else if(FAN_COMMENT_ADD_SUCCESSFULLY == resultCode) {
            // Reloads the comments so a newly added comment shows up.
            loadData();
        } else if(FAN_COMMENT_ADD_FAILURE == resultCode) {
            Toast.makeText(getApplicationContext(), R.string.comment_adding_failure, Toast.LENGTH_LONG).show();
        } else {
            // Any other result code goes to the base class.
            super.onActivityResult(requestCode, resultCode, data);
        }
    }

    protected void initViews() {
        accountsContentView = (ViewGroup) findViewById(R.id.choose_accounts_content);
        addViaFacebook = (Button) findViewById(R.id.add_via_facebook_button);
        addViaTwitter = (Button) findViewById(R.id.add_via_twitter_button);
        chooseAccountsButton = (ImageButton) findViewById(R.id.choose_login_account);
        cancelAccountsButton = (Button) findViewById(R.id.cancel_button);
        logoutFacebookButton = (LoginButton) findViewById(R.id.facebook_login_button);
        commentsListView = (ListView) findViewById(R.id.comments_list_view);


        // facebook api: initialization and load session data
        mFacebook = new Facebook();
        SessionStore.restore(mFacebook, this);
        // Listeners are added on every creation and removed at destroy, so each open instance gets
        // its own auth and logout callbacks; only the instance where Facebook was chosen acts on a
        // sign-in.
        SessionEvents.addAuthListener(authListener);
        SessionEvents.addLogoutListener(logoutListener);
        logoutFacebookButton.init(mFacebook, PERMISSIONS);
    }

    /**
     * Runs on the main thread after each load. With an empty comment list the list view keeps
     * whatever adapter it already had. Only the top level gets a click listener, so replies go one
     * level deep: a reply screen has a parent id, and its rows do nothing when tapped.
     */
    private void plugListView() {
        // A failed load leaves no info, and nothing to list.
        if (null == info) {
            return;
        }
        List<FanWallComment> comments = info.getComments();
        if (!comments.isEmpty()) {
            boolean isTopLevel = null == commentParentId;
            final FallWallAdapter adapter = new FallWallAdapter(getApplicationContext(),
                    comments, R.layout.fan_wall_item_layout, isTopLevel);

            commentsListView.setAdapter(adapter);
            if (isTopLevel) {
                commentsListView.setOnItemClickListener(getOnItemClickListener());
            }
        }
    }
    /**
     * Each tap starts a new FanWallView for that comment's id and carries the tab id over, so the
     * reply screen can pass the same tab id to its own comment form.
     */
    private AdapterView.OnItemClickListener getOnItemClickListener() {
        return  new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                final FanWallComment item = (FanWallComment) parent.getAdapter().getItem(position);
                // A row whose adapter item is null opens nothing.
                if (null != item) {
                    Intent intent = new Intent(getApplicationContext(), FanWallView.class);
                    intent.putExtra("FAN_WALL_COMMENT_PARENT_ID", item.getId());
                    String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
                    intent.putExtra("TAB_SPECIAL_ID", tabId);
                    startActivity(intent);
                }
            }
        };
    }

    /**
     * The account panel is opened by the choose button, and it closes on cancel or after either
     * account choice.
     */
    protected void initListeners() {
        chooseAccountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                openLoginAccountsDialog();
            }
        });

        cancelAccountsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                closeLoginAccountsDialog();
            }
        });

        addViaTwitter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With cached Twitter data the form opens at once; otherwise the login screen's
                // TWITTER_LOGIN_SELECTED result opens it from onActivityResult.
                if (cacher().hasTwitterData()) {
                    addComment(false);
                } else {
                    openTwitterLoginView();
                }

                // The panel closes whichever path was taken.
                closeLoginAccountsDialog();
            }
        });

        addViaFacebook.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (cacher().hasFacebookData()) {
                    addComment(true);
                } else {
                    // With no cached Facebook data, a valid (restored) session fetches the user
                    // at once, else a login is started; CustomAuthListener opens the comment screen.
                    facebookAsked = true;
                    if (mFacebook.isSessionValid()) {
                        authListener.onAuthSucceed();
                    } else {
                        // Clicks, in code, the login button set up in initViews.
                        logoutFacebookButton.performClick();
                    }
                }

                closeLoginAccountsDialog();
            }
        });
    }

    /**
     * Request code 2 is not checked on return; onActivityResult acts on the result code alone.
     */
    private void openTwitterLoginView() {
        Intent intent = new Intent(getApplicationContext(), TwitterLoginView.class);
        startActivityForResult(intent, 2);
    }

    /**
     * The boolean goes in as ADD_COMMENT_VIA_FACEBOOK: true after a Facebook choice, false after a
     * Twitter one. The parent id is null at the top level.
     */
    private void addComment(boolean useFacebookCred) {
        Intent intent = new Intent(getApplicationContext(), FanAddCommentsView.class);
        intent.putExtra("ADD_COMMENT_VIA_FACEBOOK", useFacebookCred);
        String tabParam = getIntent().getStringExtra("TAB_SPECIAL_ID");
        intent.putExtra("FAN_WALL_COMMENT_PARENT_ID", commentParentId);
        intent.putExtra("TAB_SPECIAL_ID", tabParam);
        // The comment screen returns FAN_COMMENT_ADD_SUCCESSFULLY on success, which triggers a
        // reload.
        startActivityForResult(intent, 4);
    }


    /**
     * Shows the progress bar, refreshes commentParentId from the intent, then fetches and parses
     * on a background thread; onPostExecute then stops the bar, sets the background and fills the
     * list on the main thread. The intent must carry extras, because the result of getExtras is
     * used directly. A missing parent id is appended to the query as the text null.
     */
    protected void loadData() {
        showProgressBar();

        commentParentId = getIntent().getExtras().getString("FAN_WALL_COMMENT_PARENT_ID");
        loadDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.appbuilder.example/iphone/fan_wall.php" +
                        "?app_code=" + cacher().getAppCode() + "&parent_id=" + commentParentId);
                // The response is parsed into a list, and a null list is allowed for.
                List<FanWallItem> items = JsonParserUtils.parseFanWallData(jsonData);
                // An empty or failed parse leaves no info, so no other screen's comments are shown.
                info = null;
                if (null != items && !items.isEmpty()) {
                    // Only the first parsed item is used.
                    info = items.get(0);

                    // Any error while decoding the image is swallowed, so a bad image still lets
                    // the comments show.
                    try {
                        // loading background image
                        if (null != info.getImage()) {
                            Drawable bd = MemoryUtils.getBitmapByData(info.getImage(), info.isUseInMemoryImage());
                            if (null != bd) {
                                // Held weakly in the cache, so the drawable can be collected
                                // before setBackgrounds reads it.
                                cacher().setFanWallBackgroundRef(new WeakReference<Drawable>(bd));
                            }
                        }
                    } catch (Throwable e) {}
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                stopProgressBar();
                setBackgrounds();
                plugListView();
            }
        };

        // Also runs after a failed load, which leaves info null.
        loadDataTask.execute((Void[]) null);
    }

    /**
     * Uses whatever background the cache holds, which can be one stored by an earlier load. If the
     * reference is missing or cleared, the root keeps its current background.
     */
    private void setBackgrounds() {
        WeakReference<Drawable> bgRef = cacher().getFanWallBackgroundRef();
        if (null != bgRef && null != bgRef.get()) {
            findViewById(R.id.fan_wall_root_layout).setBackgroundDrawable(bgRef.get());
        }
    }


    /**
     * Shows and animates the panel only when it is GONE, so repeated taps do not restart the
     * animation.
     */
    private void openLoginAccountsDialog() {
        if (accountsContentView.getVisibility() == View.GONE) {
            accountsContentView.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_tell_friends_dialog);
            accountsContentView.startAnimation(animation);
        }
    }

    /**
     * Plays the hide animation on every call, whether or not the panel is showing.
     */
    private void closeLoginAccountsDialog() {
        Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_tell_friends_dialog);
        accountsContentView.startAnimation(animation);
        animation.setAnimationListener(new ViewUtils.HideAnimationListener(accountsContentView));
    }

    // -------------------------- inner classes
    /**
     * The Class CustomAuthListener implements the required interface for authorization
     * listener and perform appropriate logic when authorization succeed or failed.
     */
    protected class CustomAuthListener implements SessionEvents.AuthListener {
        @Override
        public void onAuthSucceed() {
            // Sign-ins this screen did not ask for are ignored. The flag is cleared before the
            // request, so a later auth event does not open a second form.
            if (!facebookAsked) {
                return;
            }
            facebookAsked = false;
            //getting user data from Facebook
            new AsyncFacebookRunner(mFacebook).request("/me",
                    new AsyncRequestListener() {
                        @Override
                        public void onComplete(JSONObject obj) {
                            // A null result means the user lookup failed: a toast is shown, and no
                            // form is opened.
                            if (obj == null) {
                                ViewUtils.showShortToast(getApplicationContext(), R.string.facebook_login_failure);
                            } else {
                                // optString gives an empty string for a missing key, so the cached
                                // id or name can be empty but not null.
                                String uid = obj.optString("id");
                                String name = obj.optString("name");

                                cacher().setFacebookUserName(name);
                                cacher().setFacebookUID(uid);
                                addComment(true);
                            }
                        }
                    });
        }

        @Override
        public void onAuthFail(String error) {
        }
    }

    /**
     * The Class CustomLogoutListener implements the required interface for logout
     * listener; it does nothing on logout.
     */
    protected class CustomLogoutListener implements SessionEvents.LogoutListener {
        @Override
        public void onLogoutBegin() {

        }

        @Override
        public void onLogoutFinish() {

        }
    }
}
