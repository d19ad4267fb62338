/*
 * Shows the app's menu sections as a list grouped under section headers. The sections are fetched
 * from the server once and later taken from the cache. The network callback parses the response,
 * stores it in the cache and builds the list, the same path the cached branch takes. Tapping a row
 * opens the items of that menu entry.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MenuAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.MenuSection;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class MenuActivity extends CommonListView<MenuSection> {

	
	@Override
	protected void loadData() {
        AsyncCallback<String> callback =  new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                items = JsonParserUtils.parseMenuList(result);
                cacher().setMenuSections(items);
                plugListView();
                stopProgressBar();
            }
        };

		// A null cache means no fetch has stored a list yet. A cached list, even an empty one, is
		// reused with no request and no progress bar.
		if(cacher().getMenuSections() == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest(
                    "http://www.appserver.example/iphone/menu_sections.php?app_code="
                            + cacher().getAppCode(), callback);
		} else {
			items = cacher().getMenuSections();
            plugListView();
		}
	}
	
	private void plugListView() {
		if(!items.isEmpty()){
            String title = "";
			// create our list and custom adapter
			adapter = new SeparatedListAdapter(getApplicationContext(),
					R.layout.section_header, sectionBarColor, 
					sectionTextColor);

			// LinkedHashMap keeps groups in the order their section name first appears. For
			// example, sections Drinks, blank, Drinks give a Drinks group of two followed by a
			// blank-named group of one.
			Map<String, List<MenuSection>> menuObjects = new LinkedHashMap<String, List<MenuSection>>();
			// fill collection of lists
			for (MenuSection eachMenuSection : items) {
				String sectionName = eachMenuSection.getSection();
                // Holds the last item's title once the loop ends, which decides below whether the
                // click listener is set up.
                title = eachMenuSection.getTitle();
				if(StringUtils.isEmpty(sectionName)) {
					sectionName = "";
				}		
				List<MenuSection> sectionList = menuObjects
						.get(sectionName);
				if (sectionList == null) {
					sectionList = new LinkedList<MenuSection>();
				}				
				MenuSection wrappedItem = getWrappedItem(eachMenuSection, sectionList);
				sectionList.add(wrappedItem);
				// Putting the same list back under an existing key does not move it in the map's
				// order.
				menuObjects.put(sectionName, sectionList);
			}

            // fill adapter
			Set<String> keys = menuObjects.keySet();

			Iterator<String> iterator = keys.iterator();			
			while (iterator.hasNext()) {
				String key = iterator.next();
				List<MenuSection> menuList = menuObjects.get(key);
				if (menuList != null && menuList.size() > 0) {
					MenuAdapter menuAdapter = new MenuAdapter(getApplicationContext(),
							menuList, R.layout.menu_row);
					adapter.addSection(key, menuAdapter);
				}
			}
			listView.setAdapter(adapter);
            // When the last item's title is "no categories" in any letter case,
            // initListViewListener is skipped.
            if(!title.equalsIgnoreCase("no categories")) {
                initListViewListener();
            }
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		MenuSection menuSection = (MenuSection) parent.getAdapter().getItem(position);
		if(menuSection != null) {
			Intent intent = new Intent();
			intent.setClass(getApplicationContext(), MenuItemActivity.class);
			intent.putExtra("MENUITEMID", menuSection.getId());
            intent.putExtra("TAB_UNIQUE_ID", getTabId());
            intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			startActivity(intent);
		}
		
	}
	
}
