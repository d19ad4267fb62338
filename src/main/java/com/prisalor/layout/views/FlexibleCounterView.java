/*
 * Loads a tab's counter settings (field names, message, e-mail address and images) on a background
 * task, then builds one row per field with its value and plus and minus buttons. Values live in
 * fieldsCounters, indexed in field order, and start at zero each time the rows are built. The
 * e-mail button joins the message and each name and value into a body and sends it to the loaded
 * address together with the tab label. A load cut off by onStop starts over on restart, and a
 * failed load shows a toast and closes the screen.
 */
package com.prisalor.layout.views;

import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.model.StatFieldsItem;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * The flexible counter module lets app users count named fields up and down
 * and send the resulting values by e-mail.
 */
public class FlexibleCounterView extends CommonView {
    private static final String LINE_END = "\n";
    /**
     * Eight spaces go between a field name and its value in the e-mail body.
     */
    private static final String STATS_SPACE = "        ";
    /**
     * Written on the background thread and read on the main thread once the task ends; it is null
     * until then and after a failed parse.
     */
    private StatFieldsItem data;
    private Button emailButton;
    private ViewGroup fieldsContainer;
    /**
     * One value per field, in the same order as data.getFields(); initFieldsCounters rebuilds it
     * with zeros.
     */
    private List<Integer> fieldsCounters;
    private AsyncTask<Void, Void, Void> loadDataTask;
    private String tabLabel;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initViews();
        initListeners();
        loadData();

        // The label is read after loadData has started, but only the e-mail button uses it, and
        // that button waits for the load. It is null when the intent has no TAB_LABEL.
        if (null != getIntent().getExtras()) {
            tabLabel = getIntent().getExtras().getString("TAB_LABEL");
        }
    }

    @Override
    protected void onStop() {
        super.onStop();
        // A cancelled task skips onPostExecute, so the progress bar is stopped here.
        if (null != loadDataTask &&
                loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()) {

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

    @Override
    protected int getLayoutId() {
        return R.layout.flexible_counter_layout;
    }

    private void initViews() {
        fieldsContainer = (ViewGroup) findViewById(R.id.stat_fields_container);
        emailButton = (Button) findViewById(R.id.email_counter);
    }

    private void initListeners() {
        emailButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Nothing to send until the load has ended and built the counters.
                if (null == data || !AsyncTask.Status.FINISHED.equals(loadDataTask.getStatus())) {
                    return;
                }
                final StringBuilder bodyText = new StringBuilder();
                String dataMessage;
                // A null message is replaced by one space.
                if(data.getMessage() == null) {
                    dataMessage = " ";
                }
                else dataMessage = data.getMessage();
                bodyText.append(dataMessage).append(LINE_END).append(LINE_END);
                final List<String> fieldNames = data.getFields();
                if(fieldNames != null && fieldNames.size()>0)
                    for(int i=0; i<fieldNames.size(); i++) {
                        final String name = fieldNames.get(i);
                        // For example, with message Hi and fields A at 3 and B at -1, the body is
                        // "Hi\n\nA        3\nB        -1\n\n". Index i relies on fieldsCounters
                        // following the same order as the field names.
                        bodyText.append(name).append(STATS_SPACE).append(fieldsCounters.get(i)).append(LINE_END);
                    }
                bodyText.append(LINE_END);
                ViewUtils.email(FlexibleCounterView.this,
                        new String[]{data.getEmail()}, tabLabel, bodyText.toString());
            }
        });
    }


    /**
     * Reads the tab id on the main thread. In the background it then fetches and parses the stat
     * fields and caches the background and a custom button image. Back on the main thread it
     * either closes the screen or builds the rows.
     */
    private void loadData() {
        showProgressBar();

        final String tabId = getIntent().getExtras().getString("TAB_SPECIAL_ID");
        loadDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... params) {
                final String jsonData = AppHttpUtils.executeGetSyncRequest(
                        String.format("%s?app_code=%s&tab_id=%s",
                                "http://www.appbuilder.example/iphone/stat_fields.php", cacher().getAppCode(), tabId));
                // A null parse ends the task early; onPostExecute then reports the failure and
                // finishes the screen.
                data = JsonParserUtils.parseStatFields(jsonData);
                if(null == data) {
                    return null;
                }

                if (null != data.getImage()) {
                    // loading background image
                    final Drawable bd = MemoryUtils.getBitmapByData(data.getImage(), data.isUseInMemoryImage());
                    if (null != bd) {
                        cacher().setStatFieldsBackgroundRef(new WeakReference<Drawable>(bd));
                    }
                }

                // custom button background is loaded only when none is cached yet
                boolean isLoadCustomButton = false;
                if (null == cacher().getButtonCustomBgRef()
                        || null == cacher().getButtonCustomBgRef().get()) {
                    isLoadCustomButton = true;
                }

                // The custom button string is first given to ImageUtils.defineDrawableStructure.
                // If that yields null, the same string is decoded as Base64 image bytes.
                if (isLoadCustomButton && null != data.getCustomButton()) {
                    final ImageUtils.ButtonData buttonData = ImageUtils.defineDrawableStructure(
                            data.getCustomButton());

                    if (null != buttonData) {
                        CachingManager.instance().setButtonData(buttonData);
                    } else {
                        final byte[] decodedButtonImage = Base64.decode(
                                data.getCustomButton(), 0);
                        final ByteArrayInputStream in = new ByteArrayInputStream(decodedButtonImage);
                        // Bytes that are not a decodable image give null, and then nothing is
                        // cached.
                        final Drawable buttonIcon = Drawable.createFromStream(in, null);

                        if(null != buttonIcon) {
                            cacher().setButtonCustomBgRef(new WeakReference<Drawable>(buttonIcon));
                        }
                    }

                }

                return null;
            }

            @Override
            protected void onPostExecute(Void result) {
                super.onPostExecute(result);
                stopProgressBar();
                // Runs on the main thread after a normal finish; a failed load closes the screen
                // before any row is built.
                if(null == data) {
                    Toast.makeText(getApplicationContext(), R.string.tab_loading_failure, Toast.LENGTH_LONG).show();
                    finish();
                    return;
                }
                initFieldsCounters();
            }
        };

        loadDataTask.execute();
    }

    /**
     * With no fields, nothing is built or styled and fieldsCounters stays null. The e-mail loop
     * skips the same empty list, so the body then holds only the message.
     */
    private void initFieldsCounters() {
        final List<String> fields = data.getFields();
        if (null != fields && !fields.isEmpty()) {
            // Clears old rows so that a second build does not add another set.
            fieldsContainer.removeAllViews();
            fieldsCounters = new ArrayList<Integer>();

            WeakReference<Drawable> bgRef = cacher().getStatFieldsBackgroundRef();
            if (null != bgRef && null != bgRef.get()) {
                findViewById(R.id.counter_root_layout).setBackgroundDrawable(bgRef.get());
            }

            // if its null - the cached button style is used
            final WeakReference<Drawable> buttonBgRef = cacher().getButtonCustomBgRef();
            for (String field : fields) {
                fieldsCounters.add(0);
                // currentPos is fixed for each row, so its listeners update only their own entry;
                // the third field, for example, gets index 2.
                final int currentPos = fieldsCounters.size() - 1;

                // creating and adding new counter view
                final ViewGroup fieldView = (ViewGroup) ViewUtils.loadLayout(getApplicationContext(),
                        R.layout.flexible_counter_item);

                TextView counterTextName = (TextView) fieldView.findViewById(R.id.counter_text_name);
                counterTextName.setText(field);

                final TextView counterView = (TextView)fieldView.findViewById(R.id.counter_text);
                counterView.setText(String.valueOf(fieldsCounters.get(currentPos)));

                Button counterDecButton = (Button) fieldView.findViewById(R.id.counter_decrease_button);
                counterTextName.setText(field);
                Button counterIncButton = (Button) fieldView.findViewById(R.id.counter_increase_button);
                counterTextName.setText(field);

                counterIncButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentValue = fieldsCounters.get(currentPos);
                        currentValue++;
                        fieldsCounters.set(currentPos, currentValue);
                        counterView.setText(String.valueOf(fieldsCounters.get(currentPos)));
                    }
                });

                counterDecButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentValue = fieldsCounters.get(currentPos);
                        // No lower or upper bound is kept: a value of 0 decreased twice shows -2.
                        currentValue--;
                        fieldsCounters.set(currentPos, currentValue);
                        counterView.setText(String.valueOf(fieldsCounters.get(currentPos)));
                    }
                });

                // The custom button drawable is used for both buttons when it is still cached;
                // otherwise both get the style from setButtonStyle.
                if (null != buttonBgRef && null != buttonBgRef.get()) {
                    // when custom button assigned for this screen
                    counterDecButton.setBackgroundDrawable(buttonBgRef.get());
                    counterIncButton.setBackgroundDrawable(buttonBgRef.get());
                } else {
                    // when cached button should be used
                    setButtonStyle(counterIncButton);
                    setButtonStyle(counterDecButton);
                }

                fieldsContainer.addView(fieldView);
            }

            // The e-mail button gets the same choice, made once after all the rows are built.
            if (null != buttonBgRef && null != buttonBgRef.get()) {
                // when custom button assigned for this screen
                emailButton.setBackgroundDrawable(buttonBgRef.get());
            } else {
                // when cached button should be used
                setButtonStyle(emailButton);
            }
        }
    }
}
