/*
 * Base activity for the app's screens, handling setup shared by every subclass. onCreate hides the
 * window title and flags a restart when cached data is damaged, except on MainView and
 * LoadAppView. It then makes sure storage is initialised, inflates the layout named by
 * getLayoutId, builds the navigation manager, reads colors from the cached app settings, installs
 * the shared HTTP helper and optionally builds the title bar. onStart acts on the restart flag.
 * onResume shows the one-time mailing prompt and refills the tab bar, and onPause clears it again.
 * Subclasses also get helpers for the progress dialog, button styling and image names.
 */
package com.prisalor.layout.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.prisalor.api.AppConstants;
import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.HttpUtils;
import com.prisalor.api.UIHandler;
import com.prisalor.api.navigation.NavigationManager;
import com.prisalor.layout.R;
import com.prisalor.model.AppSettings;
import com.prisalor.storage.StorageKeeper;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

/**
 * Common ancestor of all the views.
 *
 */
public abstract class CommonView extends Activity implements AppConstants {

    /**
     * Sentinel returned by getTabId when the intent has no "TAB_UNIQUE_ID" extra; onResume then
     * keeps the navigation manager's current selection instead of forcing one.
     */
    private static final long NO_TAB_DEFINED = -1;
    /**
     * Name of the private SharedPreferences file that holds the one-time mailing prompt flag.
     */
    private static final String SETTINGS_ROOT_NAME = "ba.application.settings";
    /**
     * Preference key that reads as true while absent and is written false right after the prompt
     * is shown.
     */
    private static final String SHOW_MAILING_DIALOG = "mailing_dialog";

    /**
     * Created in initNavigationManager during onCreate; onResume refills its tabs and onPause
     * clears them.
     */
    protected NavigationManager navigManager;
    // Default colors, replaced by the app settings values when those are non-empty.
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
    /**
     * Assigned only when hasTitleBar returns true, so subclasses that disable the title bar leave
     * it null.
     */
    protected TextView titleTextView;
    /**
     * Last dialog opened by showProgressBar; stopProgressBar dismisses it only while it is still
     * showing.
     */
    protected ProgressDialog progressBar;
    /**
     * Inflated from getLayoutId; checkNavigationContainer searches it for the bottom navigation
     * container.
     */
    protected ViewGroup rootLayout;

    /**
     * Set only in the activity that first creates the process-wide HTTP helper.
     */
    private HttpUtils httpUtils;
    private FrameLayout navigationContainer;
    /**
     * Set during onCreate and consumed in onStart, so the redirect happens after the activity is
     * fully created.
     */
    private boolean appShouldBeRestarted = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView below, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        // MainView and LoadAppView are exempt, so opening the restart target never flags another
        // restart.
        if ((!(this instanceof MainView))
                && (!(this instanceof LoadAppView))
                && (cacher().isDataDamaged())) {
            appShouldBeRestarted = true;
        }

        if (StorageKeeper.instance() == null) {
            StorageKeeper.init(getApplicationContext());
        }

        // Order matters: the layout must be set before initNavigationManager searches rootLayout,
        // and colors must be read before initTitleBar uses navigationTextColor.
        rootLayout = (ViewGroup) ViewUtils.loadLayout(this, getLayoutId());
        setContentView(rootLayout);
        initNavigationManager();
        initItemColors();
        init();

        if (hasTitleBar()) {
            initTitleBar();
        }
    }

    // Returns true if activity has a title bar.
    // True by default; subclasses may override.
    protected boolean hasTitleBar() {
        return true;
    }
    
    private void initTitleBar()
    {
    	// Layouts of subclasses that keep hasTitleBar true must contain tab_title_container and
    	// tab_title_text; otherwise findViewById returns null and the calls below fail.
    	ViewGroup titleBarRoot = (ViewGroup)findViewById(R.id.tab_title_container);
    	
    	titleBarRoot.setBackgroundDrawable(getTitleBg());
    	
    	titleTextView = (TextView) titleBarRoot.findViewById(R.id.tab_title_text);
    	
    	titleTextView.setTextColor(navigationTextColor);
    	
    	titleTextView.setText(getIntent().getStringExtra("TAB_LABEL"));
    	
    	titleTextView.setShadowLayer(1.2f, 1.2f, 1.2f, navigationTextShadowColor);
    	
    	// custom title bar bg
    	titleTextView.setBackgroundResource(R.drawable.header);
    }
    
    /**
     * Two-stop gradient running from navigationBarColor at the bottom to white at the top, with
     * square corners; subclasses may override it.
     */
    protected GradientDrawable getTitleBg() {
        int[] colors = new int[] {navigationBarColor, Color.WHITE};
        GradientDrawable gradientBg = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, colors);
        gradientBg.setCornerRadius(0f);
        return gradientBg;
    }

    // initialize item colours
    private void initItemColors() {
        AppSettings appSettings = cacher().getAppSettings();
        if (appSettings != null) {
            // Settings store colors without "#", so it is prefixed before parsing: "FF0000"
            // becomes "#FF0000", which is opaque red.
            try {
                // The color fields could be null.
                if (StringUtils.isNotEmpty(appSettings.getEvenRowColor())) {
                    evenRowColor = Color.parseColor("#" + appSettings.getEvenRowColor());
                }

                if (StringUtils.isNotEmpty(appSettings.getOddRowColor())) {
                    oddRowColor = Color.parseColor("#" + appSettings.getOddRowColor());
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
            } catch (IllegalArgumentException e) {
                e.printStackTrace();
                hasColor = false;
            }
        }
    }

    // Prompt appears at most once for the application.
    private void showMailingListPropmt() {
        SharedPreferences sp = getSharedPreferences(SETTINGS_ROOT_NAME, MODE_PRIVATE);
        // Shown only when the flag is unset or true, settings are cached, and the settings enable
        // the prompt.
        if (sp.getBoolean(SHOW_MAILING_DIALOG, true) && cacher().getAppSettings() != null
                && cacher().getAppSettings().isMailingListPrompt()) {
            AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
            alertBuilder.setTitle(R.string.mailing_list);
            alertBuilder.setMessage(R.string.mailing_list_question);
            alertBuilder.setPositiveButton(R.string.yes, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    Intent intent = new Intent(getApplicationContext(), MailingListView.class);
                    intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
                    startActivity(intent);
                    // Restore the selection of the navigation panel
                    navigManager.setTabSelection(cacher().getAppSettings().getTabId());
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });
            alertBuilder.setNegativeButton(R.string.no, new DialogInterface.OnClickListener()
            {
                public void onClick(DialogInterface dialog, int which)
                {
                    if (dialog != null) {
                        dialog.dismiss();
                    }
                }
            });

            AlertDialog dialog = alertBuilder.create();
            dialog.show();

            // The flag is written as soon as the dialog is shown, whatever the answer, so the
            // prompt does not return even if it is dismissed.
            sp.edit().putBoolean(SHOW_MAILING_DIALOG, false).commit();
        }
    }

    /**
     * Layout resource inflated in onCreate; it must contain the ids that the enabled title bar and
     * navigation code look up.
     */
    protected abstract int getLayoutId();

    private void init() {
        // The HTTP helper is shared through AppHttpUtils, so only the first view created in the
        // process builds one.
        if (AppHttpUtils.http() == null) {
            UIHandler.get();
            httpUtils = new HttpUtils();
            AppHttpUtils.setHttp(httpUtils);
        }
    }

    /**
     * Returns the "TAB_UNIQUE_ID" extra, or NO_TAB_DEFINED (-1) when it is missing or there is no
     * intent.
     */
    protected long getTabId() {
        long tabId = NO_TAB_DEFINED;
        if (getIntent() != null) {
            tabId = getIntent().getLongExtra("TAB_UNIQUE_ID", NO_TAB_DEFINED);
        }
        return tabId;
    }

    @Override
    protected void onStart() {
        super.onStart();

        if (appShouldBeRestarted) {
            // Cleared before redirecting, so a later onStart of this instance does not redirect
            // again.
            appShouldBeRestarted = false;

            Intent goToMainView = new Intent(getApplicationContext(), MainView.class);
            startActivity(goToMainView);
            finish();
        }
    }

    protected void onResume() {
        super.onResume();
        // Runs on every resume; the preference flag limits the dialog to a single appearance.
        showMailingListPropmt();

        if (shouldShowTabMenu()) {
            // NavigationManager keeps its tab list statically; the bar is refilled only when that
            // list is non-empty.
            if (NavigationManager.getTabs().size() > 0) {
                navigManager.fillWithExistedTabs();
            }

            if ((getTabId() == NO_TAB_DEFINED)) { // no tab id passed: keep the current selection
                navigManager.setTabSelection(navigManager.getCurrentTabSelection());
            } else {
                navigManager.setTabSelection(getTabId());
            }
        }
    }

    protected void onPause() {
        super.onPause();
        // Tabs are removed on every pause and rebuilt in onResume, so each visible activity fills
        // the bar itself.
        navigManager.clearTabs();
    }

    /**
     * Subclasses return false to skip creating and showing the bottom navigation container and the
     * tab selection in onResume.
     */
    protected boolean shouldShowTabMenu() {
        return true;
    }

    private void initNavigationManager() {
        navigManager = new NavigationManager(this);

        if (shouldShowTabMenu()) {
            checkNavigationContainer();
            // checkNavigationContainer leaves the container GONE, so it is made visible here
            // straight away.
            navigationContainer.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        return super.onPrepareOptionsMenu(menu);
    }

    protected CachingManager cacher() {
        return CachingManager.instance();
    }

    protected void showProgressBar() {
        try {
            // Cancelable, so the back key can close the dialog. Any exception is printed and
            // ignored, leaving progressBar at its previous value.
            progressBar = ProgressDialog.show(this, "", this.getResources().getString(R.string.loading));
            progressBar.setCancelable(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    protected void stopProgressBar() {
        try {
            if (progressBar != null && progressBar.isShowing()) {
                progressBar.dismiss();
            }
        } catch (IllegalArgumentException e) {
            e.printStackTrace();
        }
    }

    protected void setButtonStyle(Button button) {
        // Priority: parsed button data from the cache, then the weakly held custom drawable if it
        // has not been collected, then a gray default with black text.
        ImageUtils.ButtonData buttonData = CachingManager.instance().getButtonData();
        if (buttonData != null) {
            button.setBackgroundResource(buttonData.getDrawableResourceId());
            button.setTextColor(buttonData.getTextColorId());
        } else if (cacher().getButtonCustomBgRef() != null && cacher().getButtonCustomBgRef().get() != null) {
            button.setBackgroundDrawable(cacher().getButtonCustomBgRef().get());
        } else {
            ImageUtils.ButtonData defaultButtonData = new ImageUtils.ButtonData(Color.BLACK, R.drawable.button_gray_src);
            button.setBackgroundResource(defaultButtonData.getDrawableResourceId());
            button.setTextColor(defaultButtonData.getTextColorId());
        }
    }

    protected String correctImageName(String imageName) {
        String newImageName = imageName.replace('-', '_').replace('@', '_');
        if (newImageName.contains("icon")) {
            return newImageName.replace(".png", "").toLowerCase();
        } else {
            return "icon_" + newImageName.replace(".png", "").toLowerCase();
        }
    }

    private void checkNavigationContainer() {
        if (navigationContainer == null) {
            // The navigation manager's layout is added only the first time, because the null check
            // guards repeat calls.
            navigationContainer = (FrameLayout) rootLayout.findViewById(R.id.bottom_navig_conrol_container);
            navigManager.addLayoutTo(navigationContainer);
            navigationContainer.setVisibility(View.GONE);
        }
    }

    /**
     * Toggles the container. When hidden, it is made visible and the show animation plays.
     * Otherwise the hide animation plays with a ViewUtils.HideAnimationListener attached to the
     * container.
     */
    private void createAnimationForNavigationContainer() {
        if (navigationContainer.getVisibility() == View.GONE) {
            navigationContainer.setVisibility(View.VISIBLE);
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.show_navigation_container);
            navigationContainer.startAnimation(animation);
        } else {
            Animation animation = AnimationUtils.loadAnimation(getApplicationContext(), R.anim.hide_navigation_container);
            navigationContainer.startAnimation(animation);
            animation.setAnimationListener(new ViewUtils.HideAnimationListener(navigationContainer));
        }
    }
}
