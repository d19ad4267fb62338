/*
 * Lists the locations for the contacts tab and opens ContactActivity for the chosen one. loadData
 * uses the cached list if there is one. Otherwise it shows a progress dialog and requests the list
 * asynchronously, and the callback parses, caches and shows it. plugListView opens a lone location
 * directly; for more it builds the adapter. Clicks and the single-item case both pass the location
 * id, tab id and tab label on to ContactActivity.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.ContactListAdapter;
import com.prisalor.model.LocationItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.LinkedList;
import java.util.List;

/**
 * Controller part of Contacts tab view.
 * Represents list of locations.
 *
 */
public class ContactListActivity extends CommonListView<LocationItem> {

	@Override
    protected void loadData() {
	    // Runs when the asynchronous request returns. It assigns the inherited items and caches
	    // them, so later visits skip the request.
	    AsyncCallback<String> callback = new AsyncCallback<String>(){

			@Override
			public void onResult(String jsonLocList) {
				items = JsonParserUtils.parseLocationList(jsonLocList);
				// save data
				cacher().setLocationList(items);
				plugListView();
				stopProgressBar();
			}
        };

        // Null means the list was never loaded; a cached empty list is reused and shows nothing.
        if (cacher().getLocationList() == null) {
            showProgressBar();
            AppHttpUtils.executeGetRequest("http://www.appservice.example/iphone/location_list.php?app_code=" + cacher().getAppCode(),
                    callback);
        } else {
            this.items = cacher().getLocationList();
            plugListView();
        }
    }

	private void plugListView() {
	    // An empty list leaves the list view without an adapter.
	    if (!items.isEmpty()) {
	        List<LocationItem> wrappedList = new LinkedList<LocationItem>();
	        // if just one item
	        if (items.size() == 1) {
                // A single location skips the list: its detail screen opens and this activity
                // finishes, so back does not return to a one-row list.
                startContactActivity(items.get(0));
                finish();
            }
	        else {
	            // fill the list with data
	            for (LocationItem locItem : items) {
	                wrappedList.add(getWrappedItem(locItem, wrappedList));
	            }
	            ContactListAdapter adapter = new ContactListAdapter(getApplicationContext(), wrappedList, R.layout.location_item);
	            listView.setAdapter(adapter);
	            initListViewListener();
	        }
        }
    }

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view,
	        int position, long id) {
	    // The item is taken from the adapter at the clicked position.
	    LocationItem item = (LocationItem)parent.getAdapter().getItem(position);
	    startContactActivity(item);
	}

	private void startContactActivity(LocationItem item) {
		if (item != null) {
		    Intent intent = new Intent(getApplicationContext(), ContactActivity.class);
		    intent.putExtra("LOCATION_ID", item.getId());
		    // Forwarding this screen's tab id and label lets CommonView in the detail screen
		    // select the same tab and show the same title.
		    intent.putExtra("TAB_UNIQUE_ID", getTabId());
		    intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
	        startActivity(intent);
		}
    }
}
