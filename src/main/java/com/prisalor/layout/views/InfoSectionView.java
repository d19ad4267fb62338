/*
 * Lists the info sections of one tab, fetched from the server on every load, and opens
 * InfoItemActivity for the tapped section. loadData requests the sections for the tab's
 * TAB_SPECIAL_ID, and the callback parses the reply into items before building the list. Grouping
 * works as in InfoItemActivity, but nothing is cached here. The header-separated adapter is used
 * even when there is a single group.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.InfoItemAdapter;
import com.prisalor.layout.adapters.SeparatedListAdapter;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.LinkedHashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class InfoSectionView extends CommonListView<InfoItem> {

    @Override
    protected void loadData() {
        final AsyncCallback<String> callback = new AsyncCallback<String>() {

            @Override
            public void onResult(String data) {
                // Unlike InfoItemActivity, the parsed list is not stored in the cache, so each
                // visit to this screen repeats the request.
                items = JsonParserUtils.parseInfoList(data);
                plugListView();
                stopProgressBar();
            }
        };

        showProgressBar();
        // TAB_SPECIAL_ID is put on the tab intent by MainView.addNewTab from the tab's tab id.
        final String tabParam = getIntent().getStringExtra("TAB_SPECIAL_ID");
        AppHttpUtils.executeGetRequest("http://www.appservice.example/iphone/info_sections.php?app_code=" +
                cacher().getAppCode() + "&tab_id=" + tabParam, callback);
    }

    private void plugListView() {
        if (!items.isEmpty()) {
            String title = "";
            adapter = new SeparatedListAdapter(getApplicationContext(), R.layout.section_header, sectionBarColor, sectionTextColor);
            Map<String, List<InfoItem>> sectionsMap = new LinkedHashMap<String, List<InfoItem>>();

            for (InfoItem item : items) {
                final String section = item.getSection();
                title = item.getTitle();
                // Entries without a section share the empty-string group, and groups keep
                // first-seen order.
                String sectionName = StringUtils.isEmpty(section) ? "" : section;
                List<InfoItem> itemsList = sectionsMap.get(sectionName);
                if (itemsList == null) {
                    itemsList = new LinkedList<InfoItem>();
                }

                InfoItem wrappedItem = getWrappedItem(item, itemsList);
                itemsList.add(wrappedItem);
                sectionsMap.put(sectionName, itemsList);
            }

            final Set<String> sections = sectionsMap.keySet();
            // Every group gets a header here, even a lone one, so a single group still shows its
            // section bar.
            for (String section : sections) {
                final List<InfoItem> itemsList = sectionsMap.get(section);
                if (itemsList != null && itemsList.size() > 0) {
                    final InfoItemAdapter sectionAdapter = new InfoItemAdapter(getApplicationContext(), itemsList, R.layout.info_item_row);
                    adapter.addSection(section, sectionAdapter);
                }
            }
            listView.setAdapter(adapter);

            // As in InfoItemActivity, a last entry titled "no info" leaves the rows unclickable.
            if (!title.equalsIgnoreCase("no info")) {
                initListViewListener();
            }
        }
    }


    @Override
    protected void onListItemClick(AdapterView<?> list, View v, int position, long id) {
        final InfoItem item = (InfoItem) list.getAdapter().getItem(position);
        if (item != null) {
            final Intent intent = new Intent();
            intent.setClass(getApplicationContext(), InfoItemActivity.class);
            // The tapped entry's id becomes the SECTIONID that InfoItemActivity uses as its cache
            // key and request id.
            intent.putExtra("SECTIONID", item.getId());
            intent.putExtra("TAB_UNIQUE_ID", getTabId());
            intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
            startActivity(intent);
        }
    }

}
