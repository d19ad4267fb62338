/*
 * Builds the bottom tab bar of an activity. The tab list and the selected id are static, so tabs
 * added once through addTabToNavBar last across screens, while each screen's manager inflates its
 * own bar with addLayoutTo and repopulates it with fillWithExistedTabs. Each tab view carries its
 * TabItem as tag, which setTabSelection reads to highlight the matching tab, and a click starts a
 * copy of the tab's intent without animation. Until addLayoutTo has run, adding and selecting only
 * update the static state.
 */
package com.prisalor.api.navigation;

import android.app.Activity;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisalor.layout.R;

import java.util.ArrayList;
import java.util.List;

/**
 * The bottom tab bar. The tabs are kept for the whole app (MainView adds them once); each screen
 * has its own manager that shows them in its container.
 */
public class NavigationManager {

    /**
     * Shared by every manager; emptied only by clearPreviousTabs.
     */
    private static final List<TabItem> tabs = new ArrayList<TabItem>();
    /**
     * -1 until a tab is selected; static so a new screen can restore the selection.
     */
    private static long currentTabSelection = -1;

    private final Activity activity;
    private ViewGroup tabContainer;

    public NavigationManager(Activity activity) {
        this.activity = activity;
    }

    public static List<TabItem> getTabs() {
        return tabs;
    }

    public void addLayoutTo(FrameLayout container) {
        View bar = LayoutInflater.from(activity).inflate(R.layout.navigation_layout, container, false);
        container.addView(bar);
        // addTabView and setTabSelection touch views only once this container is set.
        tabContainer = (ViewGroup) bar.findViewById(R.id.navigation_tab_container);
    }

    public void addTabToNavBar(int iconId, String label, long id, Intent intent) {
        TabItem tab = new TabItem(iconId, label, id, intent);
        tabs.add(tab);
        addTabView(tab);
    }

    /**
     * Removing the current views first keeps a repeated call from showing each tab twice.
     */
    public void fillWithExistedTabs() {
        clearTabs();
        for (TabItem tab : tabs) {
            addTabView(tab);
        }
    }

    /**
     * Marks the tab with this id as selected and remembers it for the next screens.
     */
    public void setTabSelection(long id) {
        currentTabSelection = id;
        if (tabContainer == null) {
            return;
        }
        for (int i = 0; i < tabContainer.getChildCount(); i++) {
            View tabView = tabContainer.getChildAt(i);
            // Every child carries a TabItem tag, since addTabView sets one before adding the view.
            boolean selected = ((TabItem) tabView.getTag()).id == id;
            tabView.setSelected(selected);
            // Resource 0 removes the background from the tabs not selected.
            tabView.setBackgroundResource(selected ? R.drawable.selected_tab_background : 0);
        }
    }

    public long getCurrentTabSelection() {
        return currentTabSelection;
    }

    /**
     * Drops this screen's tab views; the kept tabs stay.
     */
    public void clearTabs() {
        if (tabContainer != null) {
            tabContainer.removeAllViews();
        }
    }

    /**
     * Forgets the kept tabs, before the tabs of a (new) app are added.
     */
    public void clearPreviousTabs() {
        tabs.clear();
    }

    public boolean openFirstTab() {
        if (tabs.isEmpty()) {
            return false;
        }
        open(tabs.get(0));
        return true;
    }

    private void open(TabItem tab) {
        // Adding the flag to a copy leaves the intent stored in the TabItem unchanged between
        // clicks.
        Intent intent = new Intent(tab.intent);
        intent.addFlags(Intent.FLAG_ACTIVITY_NO_ANIMATION);
        activity.startActivity(intent);
    }

    private void addTabView(final TabItem tab) {
        if (tabContainer == null) {
            return;
        }
        View tabView = LayoutInflater.from(activity).inflate(R.layout.tab, tabContainer, false);
        // A zero or negative icon id leaves the layout's default image.
        if (tab.iconId > 0) {
            ((ImageView) tabView.findViewById(R.id.navigation_image_view)).setImageResource(tab.iconId);
        }
        ((TextView) tabView.findViewById(R.id.navigation_text_view)).setText(tab.label);
        tabView.setTag(tab);
        tabView.setOnClickListener(new View.OnClickListener() {
            public void onClick(View view) {
                open(tab);
            }
        });
        tabContainer.addView(tabView);
    }

    public static class TabItem {
        final int iconId;
        final String label;
        final long id;
        final Intent intent;

        TabItem(int iconId, String label, long id, Intent intent) {
            this.iconId = iconId;
            this.label = label;
            this.id = id;
            this.intent = intent;
        }
    }
}
