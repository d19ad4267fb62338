/*
 * Shows a tab's points of interest as markers on a Google map. Points can be filtered by colour
 * with three buttons, and tapping a marker offers a more-info web page or directions. onCreate
 * sets up the map, colours and buttons, then starts loadData. Its background task fetches and
 * parses the tab's JSON into the shared item field and prepares the optional custom dialog-button
 * background. onPostExecute then groups the points by colour into mapPoints, draws them all, and
 * styles and hides the buttons. onStop cancels a running load and onRestart starts it again, so
 * the screen is filled only after a completed load.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.map.SitesOverlay;
import com.prisalor.model.AppSettings;
import com.prisalor.model.AroundUsItem;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;
import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;

import java.io.ByteArrayInputStream;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class AroundUsView extends MapActivity {

    private static int ZOOM_VALUE = 14;

    private MapView map;
    private SitesOverlay itemizedOverlay;

    /**
     * Decoded custom button image, held weakly. If it has been collected, the pin dialog keeps the
     * default button backgrounds.
     */
    private WeakReference<Drawable> drawableBgIcon;
    /**
     * Resource id of a built-in button background; it stays 0 when none was chosen. showDialog
     * uses it in preference to drawableBgIcon.
     */
    private int drawableBgResId;

    /**
     * Set only when an odd-row colour is configured and every colour parsed; it is reset to false
     * if any configured colour fails to parse.
     */
    protected boolean hasColor = false;
    protected int evenRowColor = Color.WHITE;
    protected int oddRowColor = Color.WHITE;

    protected int evenRowTextColor = Color.BLACK;
    protected int oddRowTextColor = Color.BLACK;

    protected int navigationBarColor = Color.LTGRAY;
    protected int navigationTextColor = Color.BLACK;
    protected int navigationTextShadowColor = Color.BLACK;

    protected int sectionBarColor = Color.LTGRAY;
    protected int sectionTextColor = Color.BLACK;

    private Button greenButton;
    private Button redButton;
    private Button purpleButton;

    /**
     * Points grouped by their colour string, filled by initPointsMap. Each filter button looks up
     * its colour here, and a button whose colour has no entry is hidden.
     */
    private Map<String, ArrayList<AroundUsItem.PoiItem>> mapPoints = new HashMap<String, ArrayList<AroundUsItem.PoiItem>>();

    /**
     * Starts as an empty object so the button listeners have something to read before the load
     * finishes. The background task then replaces it, possibly with null.
     */
    private AroundUsItem item = new AroundUsItem();

    private ProgressDialog progressBar;

    private AsyncTask<Void, Void, Void> loadDataTask;

    @Override
    protected void onStop() {
        super.onStop();
        // Only a task that is running and not yet cancelled is interrupted. The open progress
        // dialog is also closed, because onPostExecute, which normally closes it, does not run for
        // a cancelled task.
        if (loadDataTask != null && loadDataTask.getStatus().equals(
                AsyncTask.Status.RUNNING) && !loadDataTask.isCancelled()) {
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
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Android requires window features to be requested before setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.around_us_layout);

        // initItemColors must run before initTitleBar, because the title bar reads the navigation
        // colours it sets.
        initMap();
        initItemColors();
        initTitleBar();

        greenButton = (Button) findViewById(R.id.around_us_green_button);
        redButton = (Button) findViewById(R.id.around_us_red_button);
        purpleButton = (Button) findViewById(R.id.around_us_purple_button);

        // Each button redraws the map with only the points of its colour. If mapPoints has no
        // entry for that colour, get returns null and initPoints leaves the current markers
        // unchanged.
        greenButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initPoints(mapPoints.get(item.getGreenColor()));
            }
        });

        redButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initPoints(mapPoints.get(item.getRedColor()));
            }
        });

        purpleButton.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                initPoints(mapPoints.get(item.getPurpleColor()));
            }
        });
        initTitleBar();
        // Loading starts after the buttons are bound; their styling and visibility are set only
        // once the data arrives.
        loadData();

        map.getController().setZoom(ZOOM_VALUE);
        map.invalidate();
    }

    /**
     * Adds a location marker to the map.
     *
     * @param latitude      <code>String</code> latitude.
     * @param longtitude    <code>String</code> longitude.
     * @param cityDescr     <code>String</code> marker title.
     * @param addresDescr   <code>String</code> marker snippet.
     * @param item          point of interest shown by the marker.
     */
    private void addGeoPoint(String latitude, String longtitude, String cityDescr, String addresDescr, AroundUsItem.PoiItem item) {
        // GeoPoint takes whole microdegrees, so each coordinate string is scaled by one million
        // and truncated. For example, "48.8566" becomes 48856600. A string that is not a number
        // throws NumberFormatException.
        GeoPoint p = new GeoPoint((int) (Double.parseDouble(latitude) * 1E6),
                (int) (Double.parseDouble(longtitude) * 1E6));
        // The map moves to every added point in turn, so after a batch it is centred on the last
        // point with valid coordinates.
        map.getController().animateTo(p);
        itemizedOverlay.createNewOverlay(p, cityDescr, addresDescr, item);

        map.getController().setZoom(ZOOM_VALUE);
        map.invalidate();
    }

    /**
     * Initialize Overlay.
     */
    private void initItemizedOverlay() {
        // Builds a fresh overlay with the marker icon and the tap handler that opens the pin
        // dialog. Clearing the map's overlays first removes the previous markers, so each call
        // starts from an empty map.
        itemizedOverlay = new SitesOverlay(getApplicationContext(), getMarker(), getTapHandler());

        map.getOverlays().clear();
        map.getOverlays().add(itemizedOverlay);
        map.invalidate();
    }

    private void initMap() {
        map = (MapView) this.findViewById(R.id.around_us_mapview);
        map.setBuiltInZoomControls(true);
        map.setSatellite(false);
        map.setStreetView(true);
        map.setClickable(true);
    }

    /**
     * MapActivity requires this method; the map never shows a route.
     */
    protected boolean isRouteDisplayed() {
        return false;
    }

    private Drawable getMarker() {
        Drawable marker = getResources().getDrawable(R.drawable.bubble);
        // A drawable needs bounds before an overlay can draw it; here the bounds are the image's
        // own size.
        marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());

        return marker;
    }

    private void loadData() {
        showProgressBar();
        // The tab id comes from the launching intent and is sent with the app code from
        // CachingManager to select the tab's data.
        final String tabId = getIntent().getExtras().getString("TAB_SPECIAL_ID");

        loadDataTask = new AsyncTask<Void, Void, Void>() {
            @Override
            protected Void doInBackground(Void... voids) {
                String jsonData = AppHttpUtils.executeGetSyncRequest("https://www.appbuilder.example/iphone/around_us.php?app_code=" +
                        CachingManager.instance().getAppCode() +
                        "&tab_id=" + tabId);

                // The parsed result replaces the shared item. onPostExecute reads it on the UI
                // thread after this method returns.
                item = JsonParserUtils.parseAroundUsData(jsonData);

                if (item == null) {
                    ViewUtils.showShortToast(getApplicationContext(), R.string.tab_loading_failure);
                    AroundUsView.this.finish();
                    return null;
                }

                // A custom button value is read in one of two ways. If ImageUtils recognises it as
                // a known structure, only its resource id is kept; otherwise it is decoded as
                // Base64 image data.
                if (StringUtils.isNotEmpty(item.getCustomButtom())) {
                    final ImageUtils.ButtonData data = ImageUtils.defineDrawableStructure(item.getCustomButtom());
                    if (data != null) {
                        drawableBgResId = data.getDrawableResourceId();
                    } else {
                        // Base64 flag 0 selects default decoding. If the bytes are not an image,
                        // createFromStream returns null and no custom icon is kept.
                        final byte[] decodedButtonImage = Base64.decode(item.getCustomButtom(), 0);
                        final Drawable buttonIcon = Drawable.createFromStream(new ByteArrayInputStream(decodedButtonImage), null);
                        if (buttonIcon != null) {
                            drawableBgIcon = new WeakReference<Drawable>(buttonIcon);
                        }
                    }
                }

                return null;
            }

            @Override
            protected void onPostExecute(Void avoid) {
                super.onPostExecute(avoid);
                stopProgressBar();
                // A failed parse leaves item null, so nothing is drawn and the buttons keep their
                // layout defaults.
                if (item == null) {
                    return;
                }
                // Grouping must come first: defineButtonsVisibility checks mapPoints to decide
                // which buttons to hide.
                initPointsMap();
                initPoints(item.getPoi());
                setButtonsData();
                defineButtonsVisibility();
            }
        };

        loadDataTask.execute((Void[]) null);
    }

    private void initPointsMap() {
        // Points are grouped by their getColor value in the order they arrive. For example,
        // colours A, B, A produce A mapped to the first and third points and B mapped to the
        // second.
        List<AroundUsItem.PoiItem> points = item.getPoi();
        if (points != null && points.size() > 0) {
            for (AroundUsItem.PoiItem item : points) {
                final ArrayList<AroundUsItem.PoiItem> pois;
                if (mapPoints.containsKey(item.getColor())) {
                    pois = mapPoints.get(item.getColor());
                } else {
                    pois = new ArrayList<AroundUsItem.PoiItem>();
                }
                pois.add(item);
                mapPoints.put(item.getColor(), pois);
            }
        }
    }

    private void initPoints(List<AroundUsItem.PoiItem> poi) {
        // A null list leaves the map as it is. A non-null list, even an empty one, replaces the
        // overlay and so clears the existing markers before adding new ones.
        if (poi != null) {
            initItemizedOverlay();
            if (poi != null && poi.size() > 0) {
                for (AroundUsItem.PoiItem item : poi) {
                    // Points lacking either coordinate are skipped, not drawn at the origin.
                    if (item.getLatitude() != null && item.getLongitude() != null) {
                        // The point's name serves as both the marker title and its snippet.
                        addGeoPoint(item.getLatitude(), item.getLongitude(), item.getName(), item.getName(), item);
                    }
                }
            }
        }
    }

    private void setButtonsData() {
        // Colour values from the data have no leading '#', so one is added before parsing; for
        // example, "00FF00" becomes "#00FF00".
        greenButton.setBackgroundColor(Color.parseColor("#" + item.getGreenColor()));
        greenButton.setTextColor(Color.parseColor("#" + item.getGreenTextColor()));
        greenButton.setText(item.getGreenTitle());

        redButton.setBackgroundColor(Color.parseColor("#" + item.getRedColor()));
        redButton.setTextColor(Color.parseColor("#" + item.getRedTextColor()));
        redButton.setText(item.getRedTitle());

        purpleButton.setBackgroundColor(Color.parseColor("#" + item.getPurpleColor()));
        purpleButton.setTextColor(Color.parseColor("#" + item.getPurpleTextColor()));
        purpleButton.setText(item.getPurpleTitle());
    }

    private void defineButtonsVisibility() {
        // Hidden buttons are INVISIBLE rather than GONE, so they keep their space and the layout
        // does not shift.
        if (!mapPoints.containsKey(item.getGreenColor())) {
            greenButton.setVisibility(View.INVISIBLE);
        }
        if (!mapPoints.containsKey(item.getRedColor())) {
            redButton.setVisibility(View.INVISIBLE);
        }
        if (!mapPoints.containsKey(item.getPurpleColor())) {
            purpleButton.setVisibility(View.INVISIBLE);
        }
    }

    protected void showProgressBar() {
        progressBar = ProgressDialog.show(AroundUsView.this, "", getResources().getString(R.string.loading));
        // The user can dismiss the dialog with back; this does not cancel loadDataTask.
        progressBar.setCancelable(true);
    }

    protected void stopProgressBar() {
        // dismiss can throw IllegalArgumentException when the dialog's window is no longer
        // attached, for example after the activity has gone. The exception is logged and ignored.
        try {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    private SitesOverlay.TapHandler getTapHandler() {
        return new SitesOverlay.TapHandler() {

            public void overlayItemTapped(final SitesOverlay.WrappedOverlayItem oi) {
                // The wrapped overlay item carries the point it was created with in addGeoPoint,
                // so the dialog acts on the tapped point.
                showDialog(oi.getPoiInfo());
            }
        };
    }

    private void showDialog(final AroundUsItem.PoiItem poiItem) {
        final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        final View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.pin_dialog);
        alertBuilder.setView(view);
        alertBuilder.setMessage(R.string.choose_action);

        final AlertDialog dialog = alertBuilder.create();

        final Button moreInfoButton = (Button) view.findViewById(R.id.more_info_button);
        final Button directionsButton = (Button) view.findViewById(R.id.pin_location_button);

        // A built-in resource background takes precedence. The decoded image is used only if it is
        // still held; otherwise both buttons keep the layout's background.
        if (drawableBgResId > 0) {
            moreInfoButton.setBackgroundResource(drawableBgResId);
            directionsButton.setBackgroundResource(drawableBgResId);
        } else if (drawableBgIcon != null && drawableBgIcon.get() != null) {
            moreInfoButton.setBackgroundDrawable(drawableBgIcon.get());
            directionsButton.setBackgroundDrawable(drawableBgIcon.get());
        }

        moreInfoButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // The point's description is shown in WebActivity, and the dialog closes
                        // whether or not the web view could be opened.
                        openWebView(poiItem.getDescription());
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        );

        directionsButton.setOnClickListener(new View.OnClickListener() {
                    public void onClick(View v) {
                        // Directions are handed to ViewUtils using the point's location value, and
                        // the dialog is then closed.
                        if (poiItem != null) {
                            ViewUtils.viewLocation(getApplicationContext(), poiItem.getLocation());
                        }
                        if (dialog.isShowing()) {
                            dialog.dismiss();
                        }
                    }
                }
        );

        dialog.show();
    }

    private void initTitleBar() {
        final ViewGroup titleBarRoot = (ViewGroup) findViewById(R.id.tab_title_container);

        // BOTTOM_TOP draws the configured navigation bar colour at the bottom, fading to white at
        // the top.
        final GradientDrawable gradientBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP,
                new int[]{navigationBarColor, Color.WHITE});
        gradientBg.setCornerRadius(0f);
        titleBarRoot.setBackgroundDrawable(gradientBg);

        final TextView titleTextView = (TextView) titleBarRoot.findViewById(R.id.tab_title_text);
        titleTextView.setTextColor(navigationTextColor);
        titleTextView.setText(getIntent().getStringExtra("TAB_LABEL"));
        titleTextView.setShadowLayer(1.2f, 1.2f, 1.2f, navigationTextShadowColor);
        titleTextView.setBackgroundResource(R.drawable.header);
    }

    private void openWebView(String webData) {
        Intent intent = new Intent(getApplicationContext(), WebActivity.class);


        // Empty description data shows a long toast instead of opening a blank web page.
        if (StringUtils.isNotEmpty(webData)) {
            intent.putExtra("WEB_DATA", webData);
            // The tab's unique id and label are forwarded from this activity's own intent, so the
            // web screen belongs to the same tab; the id defaults to 0 when absent.
            intent.putExtra("TAB_UNIQUE_ID", getIntent().getLongExtra("TAB_UNIQUE_ID", 0));
            intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
            startActivity(intent);
        } else {
            Toast.makeText(getApplicationContext(), R.string.web_view_data_failure, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Reads only the three navigation bar colours from the cached settings. A bad value stops the
     * remaining assignments, but colours already set are kept.
     */
    private void initTitleBarColors() {
        final AppSettings appSettings = CachingManager.instance().getAppSettings();
        if (appSettings != null) {
            try {
                if (StringUtils.isNotEmpty(appSettings.getNavigBarColor())) {
                    navigationBarColor = Color.parseColor("#" + appSettings.getNavigBarColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getNavigBarTextColor())) {
                    navigationTextColor = Color.parseColor("#" + appSettings.getNavigBarTextColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getNavigBarTextShadowColor())) {
                    navigationTextShadowColor = Color.parseColor("#" + appSettings.getNavigBarTextShadowColor());
                }
            } catch (NumberFormatException exc) {
                exc.printStackTrace();
            } catch (IllegalArgumentException exc2) {
                exc2.printStackTrace();
            }
        }
    }

    private void initItemColors() {
        final AppSettings appSettings = CachingManager.instance().getAppSettings();
        if (appSettings != null) {
            try {
                // Each setting is optional; an empty value keeps the default given at the field
                // declaration.
                if (StringUtils.isNotEmpty(appSettings.getEvenRowColor())) {
                    evenRowColor = Color.parseColor("#" + appSettings.getEvenRowColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getOddRowColor())) {
                    oddRowColor = Color.parseColor("#" + appSettings.getOddRowColor());
                    // Alternating row colours are turned on only when an odd-row colour is
                    // configured.
                    hasColor = true;
                }
                if (StringUtils.isNotEmpty(appSettings.getEvenRowTextColor())) {
                    evenRowTextColor = Color.parseColor("#" + appSettings.getEvenRowTextColor());
                }

                if (StringUtils.isNotEmpty(appSettings.getOddRowTextColor())) {
                    oddRowTextColor = Color.parseColor("#" + appSettings.getOddRowTextColor());
                }

                if (StringUtils.isNotEmpty(appSettings.getNavigBarColor())) {
                    navigationBarColor = Color.parseColor("#" + appSettings.getNavigBarColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getNavigBarTextColor())) {
                    navigationTextColor = Color.parseColor("#" + appSettings.getNavigBarTextColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getNavigBarTextShadowColor())) {
                    navigationTextShadowColor = Color.parseColor("#" + appSettings.getNavigBarTextShadowColor());
                }

                if (StringUtils.isNotEmpty(appSettings.getSectionBarColor())) {
                    sectionBarColor = Color.parseColor("#" + appSettings.getSectionBarColor());
                }
                if (StringUtils.isNotEmpty(appSettings.getSectionBarTextColor())) {
                    sectionTextColor = Color.parseColor("#" + appSettings.getSectionBarTextColor());
                }
            } catch (NumberFormatException e) {
                e.printStackTrace();
                hasColor = false;
            } catch (IllegalArgumentException iae) {
                iae.printStackTrace();
                hasColor = false;
            }
        }
    }
}
