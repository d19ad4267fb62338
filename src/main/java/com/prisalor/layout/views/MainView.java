/*
 * Starts an app session: it clears the cache, picks the app code, downloads the tab list, builds
 * the tab bar and closes itself once the first tab opens. The tabs callback also loads the app
 * settings, starts MessagesService for the first messages tab, and sends tabs past the bar limit
 * to a More tab served by MoreView. addNewTab turns a tab into an intent whose target comes from
 * its view-controller name and registers it with navigManager. Destroying this screen stops
 * MessagesService.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.Bundle;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.api.MessagesService;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.api.navigation.NavigationConstants;
import com.prisalor.layout.R;
import com.prisalor.model.Tab;
import com.prisalor.model.TabButton;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

public class MainView extends CommonView implements NavigationConstants {
    /**
     * Number of bar slots. When the tab list has any other size, the fifth slot goes to More.
     */
    private static final int TAB_LIMIT = 5;

    @Override
    protected int getLayoutId() {
        return R.layout.main;
    }

    @Override
    protected boolean shouldShowTabMenu() {
        return false;
    }

    @Override
    protected boolean hasTitleBar() {
        return false;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        stopService(new Intent(getApplicationContext(), MessagesService.class));
    }

    private void init() {
        this.cacher().clearCache();
        final String codeName = getString(R.string.code_name);
        // The app code comes from the APPCODE extra that LoadAppView sets, with the build's
        // code_name string as the other argument. codeName also stands in for a null appCode in
        // the tabs request below.
        final String appCode = ViewUtils.getExtraKey(getIntent().getExtras(), "APPCODE", codeName);
        this.cacher().setAppCode(appCode);
        MemoryUtils.setContext(getApplicationContext());

        final AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String data) {
                // Locking navigManager keeps the clear-and-rebuild of the tab bar from
                // interleaving with other code that synchronizes on it.
                synchronized (navigManager) {
                    navigManager.clearPreviousTabs();
                    // tabsAmount starts at 1 and grows only when addNewTab succeeds, so it is one
                    // more than the number of bar tabs added so far.
                    int tabsAmount = 1;
                    boolean messageTabWasLoaded = false;
                    final List<TabButton> tabButtons = new ArrayList<TabButton>();
                    final List<Tab> tabList = JsonParserUtils.parseTabs(data);

                    cacher().setTabList(tabList);

                    // Settings are fetched with a blocking call inside the callback. They must be
                    // stored before the loop, which writes the tab id into them.
                    final String appSettingData = AppHttpUtils.executeGetSyncRequest("http://www.appservice.example/iphone/settings.php?app_code=" + appCode);
                    cacher().setAppSettings(JsonParserUtils.parseAppSettings(appSettingData));


                    for (Tab tab : tabList) {

                        // A tab with neither a non-blank image nor a non-blank label is skipped
                        // and never counted.
                        if (!((tab.getImage() != null && tab.getImage().trim().length() != 0)
                                || (tab.getLabel() != null && tab.getLabel().trim().length() != 0))) {
                            continue;
                        }

                        boolean isMessagesViewController = "messagesviewcontroller"
                                .equalsIgnoreCase(tab.getViewController());
                        // Only the first messages tab runs this block and starts MessagesService;
                        // it and any later ones then go through the normal bar logic below.
                        if (isMessagesViewController && !messageTabWasLoaded) {
                            // preview builds skip the messages tab
                            if ("prisalor".equalsIgnoreCase(codeName) ||
                                    "previewapp11".equalsIgnoreCase(codeName)) {
                                continue;
                            }
                            // Both this line and a mailing-list tab write the settings tab id, so
                            // whichever comes later in the list wins.
                            cacher().getAppSettings().setTabId(tab.getId());
                            //launch service
                            final Intent serviceIntent = new Intent(getApplicationContext(), MessagesService.class);
                            serviceIntent.putExtra("TAB_UNIQUE_ID", tab.getId());
                            serviceIntent.putExtra("TAB_LABEL", tab.getLabel());
                            startService(serviceIntent);

                            messageTabWasLoaded = true;
                        }

                        final int imageId = ViewUtils.getImageResourceIdByName(getApplicationContext(),
                                correctImageName(tab.getImage()));

                        // Example with 7 shown tabs: the first four are added and tabsAmount
                        // reaches 5, so tabs five to seven go to tabButtons and More takes the
                        // fifth slot. With exactly 5 tabs in the list, all go straight onto the
                        // bar. tabList.size() counts skipped tabs too, and an overflow tab is kept
                        // only if its controller resolves to an intent.
                        if (tabsAmount >= TAB_LIMIT && tabList.size() != TAB_LIMIT) {
                            Intent intent = ViewControllerUtils.wrapIntentByController(getApplicationContext(), new Intent(), tab.getViewController());
                            if (intent != null) {
                                tabButtons.add(new TabButton(tab, imageId));
                            }
                        } else {
                            if (addNewTab(tab, imageId, tab.getLabel())) {
                                tabsAmount++;
                            }
                            // pass info about mailing list tab to the view
                            final boolean isMailingList =
                                    "MailingListViewController"
                                            .equalsIgnoreCase(tab.getViewController());
                            if (isMailingList) {
                                cacher().getAppSettings().setTabId(tab.getId());
                            }
                        }

                    }

                    // The More tab is added only when something overflowed. MoreView gets the
                    // overflow list through its static setter before its tab is registered.
                    if (!tabButtons.isEmpty()) {
                        final Tab moreTab = new Tab();
                        moreTab.setViewController("moreviewcontroller");

                        MoreView.setTabButtons(tabButtons);
                        addNewTab(moreTab, R.drawable.icon_more, getResources().getString(R.string.more));
                    }

                    // The screen finishes only when the first tab actually opened; otherwise it
                    // stays up.
                    boolean tabWasOpened = navigManager.openFirstTab();
                    if (tabWasOpened) {
                        navigManager.clearTabs();
                        finish();
                    }
                }
            }

            // On a failed tab request the screen only shows a toast, and nothing is retried.
            @Override
            public void onError(String url, Throwable e) {
                Toast.makeText(getApplicationContext(),
                        R.string.server_connection_failure, Toast.LENGTH_LONG).show();
            }
        };

        AppHttpUtils.executeGetRequest("http://www.appservice.example/iphone/tabs.php?app_code=" + (null == appCode ? codeName : appCode), callback);

    }

    private boolean addNewTab(Tab tab, int imageId, final String tabName) {
        boolean tabWasAdded = false;
        Intent comingIntent = new Intent();
        // Every tab field is copied into the extras the target screens read, such as SECTIONID for
        // InfoItemActivity and TAB_SPECIAL_ID for InfoSectionView and MailingListView.
        comingIntent.putExtra("TAB_UNIQUE_ID", tab.getId());
        comingIntent.putExtra("ITEMID", tab.getItemId());
        comingIntent.putExtra("TAB_SPECIAL_ID", tab.getTabId());
        comingIntent.putExtra("URL", tab.getUrl());
        comingIntent.putExtra("SECTIONID", tab.getSectionId());
        comingIntent.putExtra("TAB_LABEL", tabName);
        comingIntent.putExtra("TAB", tab);
        final Intent wrappedIntent = ViewControllerUtils.wrapIntentByController(getApplicationContext(),
                comingIntent, tab.getViewController());

        // An unrecognised controller name yields a null intent. The tab is then left off the bar,
        // and returning false keeps tabsAmount unchanged.
        if (wrappedIntent != null) {
            navigManager.addTabToNavBar(imageId, tabName, tab.getId(), wrappedIntent);
            tabWasAdded = true;
        }

        return tabWasAdded;
    }

}
