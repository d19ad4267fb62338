/*
 * Loads message items and shows them newest first in the inherited list view. The cached list is
 * reused when present; otherwise an asynchronous request is made, and its JSON result is parsed,
 * cached and then displayed. Before binding, the items are sorted by date in descending order and
 * passed one by one through getWrappedItem into a new list, which a MessageAdapter then presents.
 */
package com.prisalor.layout.views;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.MessageAdapter;
import com.prisalor.model.MessageItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.Collections;
import java.util.Comparator;
import java.util.LinkedList;
import java.util.List;

public class MessageView extends CommonListView<MessageItem> {

    @Override
    protected void loadData() {
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                // Runs when the request returns. The parsed list is cached before it is shown, so
                // any later load of this screen takes the cached branch and makes no network call.
                items = JsonParserUtils.parseMessages(result);
                cacher().setMessagesList(items);
                plugListView();
                stopProgressBar();
            }
        };

        // A null cache entry means nothing has been fetched yet, so the progress bar is shown only
        // on this branch. An empty cached list still counts as loaded.
        if (cacher().getMessagesList() == null) {
            showProgressBar();
            String appCode = cacher().getAppCode();
            AppHttpUtils.executeGetRequest("https://www.mobilehost.example/iphone/messages.php?app_code=" + appCode, callback);
        } else {
            items = cacher().getMessagesList();
            plugListView();
        }
    }

    private void plugListView() {
        // With no items, no adapter is set and the list stays blank.
        if (!items.isEmpty()) {
            // sort messages by date before plugging to list view
            Collections.sort(items, new SortMessagesByDate());

            List<MessageItem> sectionList = new LinkedList<MessageItem>();
            for (MessageItem item : items) {
                // Each wrapped item is given the list built so far, and items arrive in sorted
                // date order.
                sectionList.add(getWrappedItem(item, sectionList));
            }

            MessageAdapter adapter = new MessageAdapter(getApplicationContext(), sectionList, R.layout.message_row);
            listView.setAdapter(adapter);
        }
    }


    /**
     * Sort messages by their dates
     */
    private class SortMessagesByDate implements Comparator<MessageItem> {
        @Override
        public int compare(MessageItem item1, MessageItem item2) {
            // Null items sort after all others. Non-null items compare item2's date to item1's, so
            // a later date comes first. For example, dates 2 then 5 come out as 5, 2.
            return (item1 == null && item2 == null) ? 0
                    : ((item1 == null)
                    ? 1
                    : (item2 == null
                    ? -1
                    : item2.getDate().compareTo(item1.getDate())));
        }
    }
}
