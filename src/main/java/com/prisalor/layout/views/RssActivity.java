/*
 * Shows the RSS items for the tab named by TAB_SPECIAL_ID, fetched once per tab id and cached
 * through cacher(). Items are grouped into sections by their section name, in order of first
 * appearance, with a SeparatedListAdapter. Tapping an item opens RssDetailActivity with its
 * description.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.RssAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.RssItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class RssActivity extends CommonListView<RssItem> {
	/**
	 * Placeholder title, compared case-insensitively, that marks an empty feed whose rows must not
	 * be clickable.
	 */
	private static final String NO_FEEDS = "no feeds";
	
	@Override
	protected void loadData() {
		final String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
		
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				items = JsonParserUtils.parseRssList(result);
				
				cacher().setRssList(items, tabId);
				
				plugListView();
				stopProgressBar();
			}
		};
			
		// The cache is keyed by tab id, so each RSS tab fetches its own list once.
		if (cacher().getRssList(tabId) == null) {
			showProgressBar();
			
			String dataUrl = "http://www.mobileplatform.example/iphone/rss.php?app_code=" + cacher().getAppCode() + "&tab_id=" + tabId;
			AppHttpUtils.executeGetRequest(dataUrl, callback);
		} else {
			items = cacher().getRssList(tabId);			
			plugListView();
		}
	}
	
	private void plugListView() {
		if (!items.isEmpty()) {	
			String title = "";
			adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header,
					sectionBarColor, sectionTextColor);
			
			// LinkedHashMap keeps sections in first-seen order; for example, items in sections A,
			// B, A give headers A then B, with both A items under A.
			Map<String, List<RssItem>> sectionsMap = new LinkedHashMap<String, List<RssItem>>();
			
			for (RssItem item : items) {
				String section = item.getSection();
				title = item.getTitle();
				
				// A null or empty section name is grouped under the empty-string header.
				if (StringUtils.isEmpty(section)) {
					section = "";
				}
				
				List<RssItem> itemsList = sectionsMap.get(section);
				
				if (itemsList == null) {
					itemsList = new LinkedList<RssItem>();
				}
				
				itemsList.add(getWrappedItem(item, itemsList));
				sectionsMap.put(section, itemsList);
			}
			
			Set<String> sections = sectionsMap.keySet();
			
			for (String section : sections) {
				List<RssItem> itemsList = sectionsMap.get(section);
				
				if (itemsList != null && itemsList.size() > 0) {
					RssAdapter sectionAdapter = new RssAdapter(getApplicationContext(), itemsList, R.layout.rss_row);
					adapter.addSection(section, sectionAdapter);
				}
			}
			
			listView.setAdapter(adapter);
			
			// title holds the last item's title, so the click listener is skipped when that item
			// is the "no feeds" placeholder.
			if(!title.equalsIgnoreCase(NO_FEEDS)){			
				initListViewListener();
			}
		}
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item comes from the adapter the list uses, and a null result is ignored.
		RssItem rssItem = (RssItem) parent.getAdapter().getItem(position);
		
		if (rssItem != null) {
			Intent intent = new Intent(getApplicationContext(), RssDetailActivity.class);
			intent.putExtra("DESCRIPTION", rssItem.getDescription());
			intent.putExtra("TAB_UNIQUE_ID", getTabId());
			intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			startActivity(intent);
		}
	}
}
