/*
 * Shows a mailing-list sign-up form whose background, join-button look and description come from
 * the server. loadData skips the network when the cache's weak reference still holds a background
 * drawable. Otherwise it fetches and decodes the content on a background task. setBackgrounds then
 * applies whatever the cache holds. onStop cancels a running load and onRestart starts it again;
 * the join button, or Enter in the email field, submits name and email and closes the screen on
 * success.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.model.MailingListEntity;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;

public class MailingListView extends CommonView {
    /**
     * This field is static, so parsed content outlives this screen. When loadData finds the
     * background cached and skips the fetch, setBackgrounds shows the description left by an
     * earlier load, if any.
     */
    private static MailingListEntity mailingListInfo;

    private EditText userNameText;
    private EditText userEmailText;
    private TextView userDescription;

    private Button joinButton;

    private AsyncTask<Void, Void, Void> loadDataTask;
    /**
     * Recomputed on each loadData from the cached background reference.
     */
    private boolean isMailistListBgStored;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.mailing_list_layout;
    }


    @Override
    protected void onStop() {
        super.onStop();
        // Only a running task that is not yet cancelled gets cancelled. A cancelled AsyncTask
        // never reaches onPostExecute, so the spinner is stopped here instead.
        if(null != loadDataTask && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()){
            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop starts over when the screen is shown again.
        if (loadDataTask != null && loadDataTask.isCancelled()) {
            loadData();
        }
    }

    private void loadData() {
        // The background sits behind a WeakReference, so the garbage collector may clear it and
        // force a new fetch even after a successful load.
        isMailistListBgStored = cacher().getMailingListBackgroundRef() != null
                && cacher().getMailingListBackgroundRef().get() != null;
        if (!isMailistListBgStored) {
            showProgressBar();
            loadDataTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... voids) {
                    // A blocking request is used because doInBackground runs off the UI thread.
                    // Results go only to the static field and the cache; views are touched later
                    // in onPostExecute.
                    final String data =
                            AppHttpUtils.executeGetSyncRequest("http://www.appservice.example/iphone/mailing_list.php?app_code=" + cacher().getAppCode());

                    mailingListInfo = JsonParserUtils.parseMailingList(data);

                    final Drawable backgroundDrawable =
                            MemoryUtils.getBitmapByData(mailingListInfo.getImage(), mailingListInfo.isUseInMemoryImage());
                    // A null drawable leaves the cache untouched, and setBackgrounds then falls
                    // back to a white background.
                    if (backgroundDrawable != null) {
                        cacher().setMailingListBackgroundRef(new WeakReference<Drawable>(backgroundDrawable));
                    }

                    if (mailingListInfo.getCustomButton() != null) {
                        ImageUtils.ButtonData buttonData =
                                ImageUtils.defineDrawableStructure(mailingListInfo.getCustomButton());
                        // When defineDrawableStructure recognises the custom-button value, it is
                        // kept as button data in the CachingManager singleton. Otherwise the value
                        // is Base64-decoded into a drawable and kept by weak reference for the
                        // join button.
                        if (buttonData != null ) {
                            CachingManager.instance().setButtonData(buttonData);
                        } else {
                            final byte[] bts = Base64.decode(mailingListInfo.getCustomButton(), 0);
                            Drawable draw = Drawable.createFromStream(new ByteArrayInputStream(bts), "src");
                            cacher().setButtonCustomBgRef(new WeakReference<Drawable>(draw));
                        }
                    }

                    return null;
                }

                // onPostExecute runs on the UI thread after the background work, so the views can
                // be updated here.
                @Override
                protected void onPostExecute(Void aVoid) {
                    super.onPostExecute(aVoid);
                    stopProgressBar();
                    setBackgrounds();
                }
            };

            loadDataTask.execute();
        }else{
            setBackgrounds();
        }

    }


    private void setBackgrounds() {
        final LinearLayout currentLayout = (LinearLayout) findViewById(R.id.mailing_list_root);

        final boolean isMailingBgStored = cacher().getMailingListBackgroundRef() != null
                && cacher().getMailingListBackgroundRef().get() != null;

        if (isMailingBgStored) {
            currentLayout.setBackgroundDrawable(cacher().getMailingListBackgroundRef().get());
        } else {
            currentLayout.setBackgroundColor(Color.WHITE);
        }

        final boolean isButtonBgStored = cacher().getButtonCustomBgRef() != null
                && cacher().getButtonCustomBgRef().get() != null;

        // A cached custom drawable wins; otherwise setButtonStyle applies the default look.
        if (isButtonBgStored) {
            final Drawable draw = cacher().getButtonCustomBgRef().get();
            joinButton.setBackgroundDrawable(draw);
        } else {
            setButtonStyle(joinButton);
        }

        // setWidth takes pixels, so the button is 200 pixels wide whichever background it got.
        joinButton.setWidth(200);

        // The layout's own text stays when there is no parsed content or its description is empty.
        if (mailingListInfo != null && StringUtils.isNotEmpty(mailingListInfo.getDescription())) {
            userDescription.setText(mailingListInfo.getDescription());
        }
    }

    private void initViews() {
        userNameText = (EditText) findViewById(R.id.user_name_text);
        userEmailText = (EditText) findViewById(R.id.user_email_text);
        userDescription = (TextView) findViewById(R.id.mailing_list_description);

        joinButton = (Button) findViewById(R.id.join_button);

    }

    private void initListeners() {
        joinButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                joinMailingList();
            }
        });


        // Enter in the email field clicks the join button, so it runs the same field checks.
        userEmailText.setOnKeyListener(ViewUtils.getOnEnterKeyListener(new Runnable() {
            @Override
            public void run() {
                joinButton.performClick();
            }
        }));
    }

    private void joinMailingList() {
        final String userName = userNameText.getText().toString();
        final String userEmail = userEmailText.getText().toString();

        // Both fields must be non-empty; only then is anything sent.
        if (StringUtils.isNotEmpty(userName) && StringUtils.isNotEmpty(userEmail)) {
            showProgressBar();
            // TAB_SPECIAL_ID from the tab intent is sent along with the app code and both fields.
            final String param = getIntent().getStringExtra("TAB_SPECIAL_ID");
            final AsyncCallback<String> callback = new AsyncCallback<String>() {
                @Override
                public void onResult(String data) {
                    stopProgressBar();
                    Toast.makeText(getApplicationContext(),
                            R.string.mailing_list_add_success, Toast.LENGTH_LONG).show();
                    // On success the screen closes. On error it stays open with the entered text,
                    // so the user can submit again.
                    finish();
                }

                @Override
                public void onError(String url, Throwable e) {
                    // super.onError runs first; then the spinner is stopped and a failure toast is
                    // shown.
                    super.onError(url, e);
                    stopProgressBar();
                    Toast.makeText(getApplicationContext(),
                            R.string.mailing_list_add_failure, Toast.LENGTH_LONG).show();
                }
            };
            AppHttpUtils.addToMailingList(callback, userName, userEmail,
                    cacher().getAppCode(), param);


        } else {
            Toast.makeText(getApplicationContext(),
                    R.string.field_not_filled_message, Toast.LENGTH_LONG).show();
        }
    }


}
