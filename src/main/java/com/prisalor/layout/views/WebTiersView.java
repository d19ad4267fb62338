/*
 * A list tab whose behaviour depends on the URL extra. With a URL it swaps in the web view layout
 * and loads that page. Without one it fetches the tab's web tiers, wraps each tier into a list
 * row, and opens a tapped tier's URL in WebActivity. getLayoutId, initViews and loadData each read
 * the extra through hasUrl, so all three follow the same mode.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.view.View;
import android.webkit.WebView;
import android.widget.AdapterView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.WebTierAdapter;
import com.prisalor.model.WebTier;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * The web view tab: shows the tab's URL page, or, for a tab without a URL, lists its pages
 * (web tiers) and opens the tapped one in WebActivity.
 */
public class WebTiersView extends CommonListView<WebTier> {

	/**
	 * Set only in URL mode; in list mode it stays null.
	 */
	private WebView webView;

	@Override
	protected int getLayoutId() {
		return hasUrl() ? R.layout.webview_layout : super.getLayoutId();
	}

	@Override
	protected void initViews() {
		if (hasUrl()) {
			webView = (WebView) findViewById(R.id.webview);
			ViewUtils.plubWebView(webView);
		} else {
			super.initViews();
		}
	}

	@Override
	protected void loadData() {
		if (hasUrl()) {
			// The early return skips the request, so URL mode never shows the progress bar.
			webView.loadUrl(getIntent().getStringExtra("URL"));
			return;
		}

		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				List<WebTier> tiers = JsonParserUtils.parseWebTiers(result);
				// A new list is built on every result, which replaces any rows from an earlier
				// load.
				items = new ArrayList<WebTier>();
				for (WebTier tier : tiers) {
					// Each tier is passed to getWrappedItem together with the rows built so far,
					// and the returned object is what the adapter shows.
					items.add(getWrappedItem(tier, items));
				}
				listView.setAdapter(new WebTierAdapter(getApplicationContext(), items, R.layout.web_tier_item));
				initListViewListener();
				stopProgressBar();
			}
		};

		showProgressBar();
		String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
		AppHttpUtils.executeGetRequest(String.format(TAB_URL_FORMAT, WEB_TIERS, cacher().getAppCode(), tabId), callback);
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The row comes back from the adapter and is cast to WebTier, so getWrappedItem must
		// return a WebTier.
		WebTier tier = (WebTier) parent.getAdapter().getItem(position);
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		intent.putExtra("URL", tier.getUrl());
		intent.putExtra("TAB_UNIQUE_ID", getTabId());
		intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
		startActivity(intent);
	}

	private boolean hasUrl() {
		return StringUtils.isNotEmpty(getIntent().getStringExtra("URL"));
	}
}
