/*
 * Collects a comment from an edit field, posts it to FAN_WALL_POST on a background thread, and
 * then closes with a result the caller can check. Post checks the text, builds the form fields
 * from the cache and the launching intent, and shows a progress bar while the request runs. When
 * the request ends, it stops the bar, sets the result and finishes. Clear only empties the field,
 * and cancel finishes without setting a result.
 */
package com.prisalor.layout.views;

import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.HashMap;
import java.util.Map;

/**
 * Writes a fan wall comment, or a reply when FAN_WALL_COMMENT_PARENT_ID is set, as the cached
 * Facebook user (ADD_COMMENT_VIA_FACEBOOK) or else the cached Twitter user. Returns
 * FAN_COMMENT_ADD_SUCCESSFULLY or FAN_COMMENT_ADD_FAILURE.
 */
public class FanAddCommentsView extends CommonView {
    private EditText commentText;

    @Override
    protected int getLayoutId() {
        return R.layout.add_comments_layout;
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
        commentText = (EditText) findViewById(R.id.comment_edit_text);

        findViewById(R.id.comments_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                postComment();
            }
        });
        findViewById(R.id.comments_clear).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commentText.setText("");
            }
        });
        findViewById(R.id.comments_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    private void postComment() {
        String text = commentText.getText().toString();
        // Empty text sends nothing, and the screen stays open so the user can type.
        if (StringUtils.isEmpty(text)) {
            ViewUtils.showShortToast(getApplicationContext(), R.string.comment_must_fill);
            return;
        }

        final Map<String, String> params = new HashMap<String, String>();
        params.put("app_code", cacher().getAppCode());
        // The tab id comes from the launching intent; a missing extra is stored in the map as
        // null.
        params.put("tab_id", getIntent().getStringExtra(TAB_SPECIAL_ID));
        // Sent as FanWallView reads it: a top level comment goes under the parent id "null".
        params.put("parent_id", String.valueOf(getIntent().getStringExtra(FAN_WALL_COMMENT_PARENT_ID)));
        // The extra defaults to false, so without it the comment goes out under the cached Twitter
        // name and id.
        if (getIntent().getBooleanExtra(ADD_COMMENT_VIA_FACEBOOK, false)) {
            params.put("name", cacher().getFacebookUserName());
            params.put("user_id", cacher().getFacebookUID());
        } else {
            params.put("name", cacher().getTwitterUserName());
            params.put("user_id", cacher().getTwitterUID());
        }
        params.put("comment", text);

        // The map is final and fully built before the task starts, so the background thread only
        // reads it.
        showProgressBar();
        new AsyncTask<Void, Void, String>() {
            @Override
            protected String doInBackground(Void... voids) {
                return AppHttpUtils.executePostSyncRequest(FAN_WALL_POST, params);
            }

            @Override
            protected void onPostExecute(String answer) {
                stopProgressBar();
                // Any non-null answer counts as success without the body being inspected; a null
                // answer is a failure.
                if (answer != null) {
                    ViewUtils.showShortToast(getApplicationContext(), R.string.comment_successfully_added);
                    setResult(FAN_COMMENT_ADD_SUCCESSFULLY);
                } else {
                    setResult(FAN_COMMENT_ADD_FAILURE);
                }
                // The screen closes either way, so a failed post is reported only through
                // FAN_COMMENT_ADD_FAILURE, with no toast.
                finish();
            }
        }.execute();
    }
}
