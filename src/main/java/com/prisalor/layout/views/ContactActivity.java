/*
 * Shows the details of one location chosen by the "LOCATION_ID" extra. onCreate runs the base
 * setup, finds the four action buttons, attaches their listeners and starts loadData. loadData
 * checks the cache for the location and its background drawable, and shows a progress dialog if
 * either is missing. An AsyncTask then fetches and caches the location JSON and decodes the Base64
 * background and custom button images into the cache. Its onPostExecute fills the labels,
 * background and button styles on the UI thread. onStop cancels a running load, and onRestart
 * starts a cancelled one again.
 */
package com.prisalor.layout.views;

import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.model.LocationItem;
import com.prisalor.model.LocationOpeningTime;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.List;

/**
 * Controller part of Contacts tab view.
 * Represents information of a location.
 *
 */
public class ContactActivity extends CommonView {

    /**
     * Written by the load task on its worker thread and read later on the UI thread; it stays null
     * if the server returns no locations.
     */
    private LocationItem locationInfo;
    // identifies that location info is cached
    private boolean isLocationInfoStored = false;

    /**
     * Latest load task, kept so onStop can cancel it and onRestart can tell that it was cancelled.
     */
    private AsyncTask<Void, Void, Void> loadDataTask;

    private Button viewMapButton;
    private Button callUsButton;
    private Button viewWebsiteButton;
    private Button emailUsButton;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Buttons must be found before initListeners attaches handlers and before the task's
        // onPostExecute styles them.
        initViews();
        initListeners();
        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.contact_layout;
    }

    @Override
    protected void onStop() {
        // Cancel loading if the activity is stopped while data is still loading
        super.onStop();
        if ((loadDataTask != null) && (loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)) && (!loadDataTask.isCancelled())) {
            // A cancelled AsyncTask runs onCancelled instead of onPostExecute, so the progress
            // dialog must be closed here.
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
        final String locationId = getIntent().getStringExtra("LOCATION_ID");

        if (StringUtils.isNotEmpty(locationId)) {

            isLocationInfoStored = cacher().getLocationInfo(locationId) != null;

            // The background counts as stored only while its weak reference still holds a
            // drawable; a collected one is decoded again.
            final boolean isContactBgImageStored = cacher().getLocatioBackgroundRef(locationId) != null && cacher().getLocatioBackgroundRef(locationId).get() != null;

            // The dialog appears only when something must be fetched or decoded, but the task runs
            // either way.
            if (!isLocationInfoStored || !isContactBgImageStored) {
                showProgressBar();
            }

            // load the rest in background
            loadDataTask = new AsyncTask<Void, Void, Void>() {
                @Override
                protected Void doInBackground(Void... params) {
                    if (!isLocationInfoStored) {            // from the server
                        String appCode = cacher().getAppCode();
                        String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.appservice.example/iphone/location.php?app_code=" + appCode + "&location_id=" + locationId);
                        // Only the first parsed location is used and cached under the requested
                        // id.
                        List<LocationItem> locations = JsonParserUtils.parseLocation(jsonData);
                        // An empty result ends the task with locationInfo unchanged, so
                        // onPostExecute skips the labels but still applies any cached background
                        // and button style.
                        if (locations.size() == 0) {
                            return null;
                        }
                        locationInfo = locations.get(0);
                        cacher().setLocationInfo(locationId, locationInfo);
                    } else {
                        locationInfo = cacher().getLocationInfo(locationId);
                    }

                    // The image text is Base64-decoded with flags 0 into bytes and turned into a
                    // drawable. It is cached only weakly, so a later load may decode it again.
                    if ((!isContactBgImageStored) && (locationInfo.getImage() != null)) {
                        byte[] decodedImage = Base64.decode(locationInfo.getImage(), 0);
                        Drawable drawable = Drawable.createFromStream(
                                new ByteArrayInputStream(decodedImage), "src");
                        cacher().setLocatioBackgroundRef(locationId, new WeakReference<Drawable>(drawable));
                    }

                    if (locationInfo.getCustomButton() != null) {
                        // The custom button string is first tried as structured button data. If
                        // that returns null, it is decoded as a Base64 image and stored as the
                        // custom button background. Both cache entries are global, not per
                        // location.
                        ImageUtils.ButtonData buttonData = ImageUtils.defineDrawableStructure(locationInfo.getCustomButton());
                        if (buttonData != null) {
                            CachingManager.instance().setButtonData(buttonData);
                        } else {
                            byte[] decodedButtonImage = Base64.decode(locationInfo.getCustomButton(), 0);
                            Drawable buttonIcon = Drawable.createFromStream(new ByteArrayInputStream(decodedButtonImage), "src");
                            cacher().setButtonCustomBgRef(new WeakReference<Drawable>(buttonIcon));
                        }
                    }
                    return null;
                }

                @Override
                protected void onPostExecute(Void result) {
                    super.onPostExecute(result);
                    stopProgressBar();
                    if (locationInfo != null) {
                        initTextControls();
                    }

                    if (cacher().getLocatioBackgroundRef(locationId) != null) {
                        Drawable drawable = cacher().getLocatioBackgroundRef(locationId).get();
                        // This local rootLayout hides the inherited field and is looked up by
                        // R.id.root instead.
                        ViewGroup rootLayout = (ViewGroup) findViewById(R.id.root);
                        if (drawable != null) {
                            rootLayout.setBackgroundDrawable(drawable);
                        }
                    }

                    // A live custom button drawable is shared by all four buttons; otherwise
                    // setButtonStyle picks parsed data or the default.
                    boolean isButtonBgStored = cacher().getButtonCustomBgRef() != null
                            && cacher().getButtonCustomBgRef().get() != null;

                    if (isButtonBgStored) {
                        Drawable drawable = cacher().getButtonCustomBgRef().get();
                        viewMapButton.setBackgroundDrawable(drawable);
                        callUsButton.setBackgroundDrawable(drawable);
                        viewWebsiteButton.setBackgroundDrawable(drawable);
                        emailUsButton.setBackgroundDrawable(drawable);
                    } else {
                        setButtonStyle(viewMapButton);
                        setButtonStyle(callUsButton);
                        setButtonStyle(viewWebsiteButton);
                        setButtonStyle(emailUsButton);
                    }
                }
            };
            loadDataTask.execute((Void)null);
            
        } else { // Loaded id is empty.
            // With no location id, nothing loads and loadDataTask stays null, so onRestart does
            // not retry.
            Toast.makeText(getApplicationContext(), R.string.location_view_failure, Toast.LENGTH_LONG).show();
        }
    }

    private void initViews() {
        this.viewMapButton = (Button) findViewById(R.id.view_map_button);
        this.callUsButton = (Button) findViewById(R.id.call_us_button);
        this.viewWebsiteButton = (Button) findViewById(R.id.view_website_button);
        this.emailUsButton = (Button) findViewById(R.id.email_us_button);
    }

    private void initTextControls() {
        TextView titleLabel = (TextView) findViewById(R.id.title_label);
        titleLabel.setText(locationInfo.getName());

        TextView addressLabel = (TextView) findViewById(R.id.address_label);
        // Fields are joined as-is, so missing parts leave extra spaces, e.g.
        // "1 Main St  Springfield, IL 62701".
        addressLabel.setText(StringUtils.nullToEmpty(locationInfo.getAddress1()) + " "
                + StringUtils.nullToEmpty(locationInfo.getAddress2()) + " "
                + StringUtils.nullToEmpty(locationInfo.getCity()) + ", "
                + StringUtils.nullToEmpty(locationInfo.getState()) + " "
                + StringUtils.nullToEmpty(locationInfo.getZip()));

        TextView phoneLabel = (TextView) findViewById(R.id.phone_number_label);
        // The phone, website and email labels keep their layout text when the value is empty.
        if (StringUtils.isNotEmpty(locationInfo.getTelephoneDisplay())) {
            phoneLabel.setText(locationInfo.getTelephoneDisplay());
        }

        TextView websiteLabel = (TextView) findViewById(R.id.website_label);
        if (StringUtils.isNotEmpty(locationInfo.getWebsite())) {
            websiteLabel.setText(locationInfo.getWebsite());
        }

        TextView emailLabel = (TextView) findViewById(R.id.email_label);
        if (StringUtils.isNotEmpty(locationInfo.getEmail())) {
            emailLabel.setText(locationInfo.getEmail());
        }
        // hide comments header if no comments
        TextView commentsLabel = (TextView) findViewById(R.id.comments_label);
        if (StringUtils.isNotEmpty(locationInfo.getComment())) {
            commentsLabel.setText(locationInfo.getComment());
        } else {
            findViewById(R.id.comments_header_label).setVisibility(View.GONE);
        }

        // Opening times
        TextView openingTimesHeaderLabel = (TextView) findViewById(R.id.opening_times_header_label);
        TableLayout opeaningTimesLayout = (TableLayout) findViewById(R.id.opening_times_layout);
        // Each entry becomes a two-column row: the day, then "09:00 to 17:00" when both times are
        // set, "09:00" when only the start is set, or blank when the start is empty. An empty list
        // hides both the header and the table.
        if (locationInfo.getOpeningTimes().size() > 0) {
            for (LocationOpeningTime lot : locationInfo.getOpeningTimes()) {
                TableRow row = new TableRow(this);
                row.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.FILL_PARENT, TableRow.LayoutParams.WRAP_CONTENT));
                // first column
                TextView dayText = new TextView(this);
                dayText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                dayText.setTextColor(Color.BLACK);
                if (StringUtils.isNotEmpty(lot.getDay())) {
                    dayText.setText(lot.getDay());
                }
                row.addView(dayText);
                // second column
                TextView openingHoursText = new TextView(this);
                openingHoursText.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT, TableRow.LayoutParams.WRAP_CONTENT));
                openingHoursText.setTextColor(Color.BLACK);
                if (StringUtils.isNotEmpty(lot.getOpenFrom())) {
                    StringBuilder timeText = new StringBuilder(lot.getOpenFrom());
                    if (StringUtils.isNotEmpty(lot.getOpenTo())) {
                        timeText.append(" to ").append(lot.getOpenTo());
                    }
                    openingHoursText.setText(timeText);
                }
                row.addView(openingHoursText);
                opeaningTimesLayout.addView(row);
            }
        } else {
            openingTimesHeaderLabel.setVisibility(View.GONE);
            opeaningTimesLayout.setVisibility(View.GONE);
        }
    }

    private void initListeners() {
        viewMapButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                ViewUtils.viewLocation(getApplicationContext(), locationInfo);
            }
        });

        callUsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (locationInfo != null) {
                    // Dialling uses the raw telephone value, not the display form shown in
                    // phone_number_label.
                    ViewUtils.call(getApplicationContext(), locationInfo.getTelephone());
                }
            }
        });

        viewWebsiteButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (locationInfo != null) {
                    ViewUtils.openLinkInBrowser(getApplicationContext(), locationInfo.getWebsite());
                }
            }
        });

        emailUsButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                if (locationInfo != null) {
                    ViewUtils.email(ContactActivity.this, new String[]{locationInfo.getEmail()}, null, null);
                }
            }
        });
    }
}
