/*
 * Fetches the tab's video list with a GET request, wraps each entry into a list row and shows the
 * rows through YoutubeAdapter. A tapped row opens YOUTUBE_URL followed by the video id with
 * ACTION_VIEW, and the system chooses which app handles it.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.YoutubeAdapter;
import com.prisalor.model.YoutubeItem;
import com.prisalor.utils.JsonParserUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The tab's videos; a tap opens the video with ACTION_VIEW.
 */
public class YoutubeView extends CommonListView<YoutubeItem> {

	@Override
	protected void loadData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				List<YoutubeItem> videos = JsonParserUtils.parseYoutubeList(result);
				// A new list is built on every result, which replaces any rows from an earlier
				// load.
				items = new ArrayList<YoutubeItem>();
				for (YoutubeItem video : videos) {
					items.add(getWrappedItem(video, items));
				}
				listView.setAdapter(new YoutubeAdapter(getApplicationContext(), items, R.layout.youtube_rss_row));
				initListViewListener();
				stopProgressBar();
			}
		};

		showProgressBar();
		String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
		AppHttpUtils.executeGetRequest(String.format(TAB_URL_FORMAT, YOUTUBE_RSS, cacher().getAppCode(), tabId), callback);
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		YoutubeItem video = (YoutubeItem) parent.getAdapter().getItem(position);
		// The id is appended to YOUTUBE_URL exactly as stored, so the prefix must end where the id
		// begins.
		startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(YOUTUBE_URL + video.getId())));
	}
}
