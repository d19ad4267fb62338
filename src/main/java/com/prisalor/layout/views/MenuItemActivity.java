/*
 * Lists the items of one menu entry, whose id arrives in the MENUITEMID extra. The items are
 * fetched on first use and later served from a cache keyed by that id. Tapping an item opens its
 * detail screen.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MenuSectionItemAdapter;
import com.prisalor.model.MenuSectionItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

public class MenuItemActivity extends CommonListView<MenuSectionItem> {
    /**
     * If the last listed item has this title, the list does not set up its click listener.
     */
    private static final String NO_MENU = "no menu";

    @Override
	protected void loadData() {
		final String menuItemId = getIntent().getExtras().getString("MENUITEMID");
        AsyncCallback<String> callback =  new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                // The progress bar is stopped before parsing, unlike in the menu section screen.
                stopProgressBar();

                items = JsonParserUtils.parseMenuItemsList(result);
                cacher().setMenuSectionItems(menuItemId, items);
                plugListView();
            }
        };

        // Each menu id has its own cache entry, so opening another entry fetches again while
        // reopening the same one does not.
        if(cacher().getMenuSectionItems(menuItemId) == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest(
                    "http://www.appserver.example/iphone/menu_items.php?id=" + menuItemId, callback);
        } else {
            items = cacher().getMenuSectionItems(menuItemId);
            plugListView();
        }

	}
	
	private void plugListView() {
		if(!items.isEmpty()){
			String title = "";
			// Unlike the menu section screen, all items go into one list with no section headers,
			// in response order.
			List<MenuSectionItem> sectionList = new LinkedList<MenuSectionItem>();
			for (MenuSectionItem eachMenuSectionItem : items) {
				title = eachMenuSectionItem.getTitle();
				MenuSectionItem wrappedItem = getWrappedItem(eachMenuSectionItem, sectionList);
				sectionList.add(wrappedItem);
			}
			MenuSectionItemAdapter menuAdapter = new MenuSectionItemAdapter(
					getApplicationContext(), sectionList, R.layout.menu_row);
			listView.setAdapter(menuAdapter);
			if(!title.equalsIgnoreCase(NO_MENU)) {
				initListViewListener();
			}
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
			int position, long id) {
		MenuSectionItem menuSectionItem = (MenuSectionItem) parent.getAdapter().getItem(position);
		if(menuSectionItem != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MenuItemDetailActivity.class);
			// MenuItemDetailActivity reads this id back as a String under the same key.
			intent.putExtra("MENUITEMDETAILID", menuSectionItem.getId());
            intent.putExtra("TAB_UNIQUE_ID", getTabId());
            intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			startActivity(intent);
		}
	}
}
