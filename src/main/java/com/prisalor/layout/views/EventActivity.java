/*
 * Lists the events for one tab, grouped into titled sections. loadData takes the tab id from the
 * launching intent and either reuses the cacher's list for that tab or fetches and parses a new
 * one, caching it before the list is built. plugListView groups items by section in first-seen
 * order and gives each group its own row adapter inside a separated adapter. Tapping an event
 * opens the detail screen for it.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.EventAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.EventItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class EventActivity extends CommonListView<EventItem> {

	@Override
	protected void loadData() {
		final String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");

		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				// Runs when the request completes; the list is cached under the tab id so a later
				// visit skips the request.
				items	= JsonParserUtils.parseEvents(result);
				cacher().setEventsList(items, tabId);
				plugListView();
				stopProgressBar();
			}
		};

		// A cached list is reused even when it is empty; only a missing entry triggers the request
		// and the progress bar.
		if(cacher().getEventsList(tabId) == null) {
			showProgressBar();
			String appCode = cacher().getAppCode();
			AppHttpUtils.executeGetRequest("http://www.appbuilder.example/iphone/events.php?app_code=" + appCode + "&tab_id=" + tabId, callback);
		} else {
			items = cacher().getEventsList(tabId);
			plugListView();
		}
	}

	private void plugListView() {
		// An empty list builds no adapter and sets no click listener.
		if(!items.isEmpty()) {
			String title = "";

			adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header, sectionBarColor, sectionTextColor);
			// LinkedHashMap keeps sections in the order they first appear; for example, items in
			// sections A, B, A give section A holding both A items, followed by B.
			Map<String, List<EventItem>> sectionsMap = new LinkedHashMap<String, List<EventItem>>();
			for (EventItem item:items) {
				String section = item.getSection();
				title = item.getTitle();

				// Items without a section share the section with the empty name.
				if(StringUtils.isEmpty(section)) {
					section = "";
				}
				List<EventItem> itemsList = sectionsMap.get(section);
				if(itemsList == null) {
					itemsList = new LinkedList<EventItem>();
				}
				// getWrappedItem is given the section's list as it stands before this item is
				// added.
				itemsList.add(getWrappedItem(item, itemsList));
				sectionsMap.put(section, itemsList);
			}

			Set<String> sections = sectionsMap.keySet();
			for(String section: sections) {
				List<EventItem> itemsList =  sectionsMap.get(section);
				if(itemsList != null && itemsList.size() > 0) {
					EventAdapter sectionAdapter = new EventAdapter(getApplicationContext(), itemsList, R.layout.event_row);
					adapter.addSection(section, sectionAdapter);
				}
			}

			listView.setAdapter(adapter);
			// title holds the last item's title, so the click listener is not set when that title
			// equals "no events", ignoring case.
			if (!title.equalsIgnoreCase("no events") ) {
				initListViewListener();
			}
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The item comes from the separated adapter at the clicked position; a null item opens
		// nothing.
		EventItem item = (EventItem)adapterView.getAdapter().getItem(position);
		if(item != null) {
			Intent intent = new Intent(getApplicationContext(), EventDetailActivity.class);
			intent.putExtra("EVENTID", item.getId());
			intent.putExtra("TAB_UNIQUE_ID", getTabId());
			intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			intent.putExtra("CHILDREN_TAB_LABEL_PRESENT", true);
			startActivity(intent);
		}
	}

}
