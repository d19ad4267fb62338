/*
 * Renders the HTML from the DESCRIPTION extra in a WebView, or shows a toast and closes when that
 * extra is missing or empty.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;

import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

/**
 * Shows a feed item's DESCRIPTION HTML.
 */
public class RssDetailActivity extends CommonView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String description = getIntent().getStringExtra("DESCRIPTION");
		if (StringUtils.isEmpty(description)) {
			ViewUtils.showShortToast(getApplicationContext(), R.string.web_view_data_failure);
			finish();
			// finish() only schedules the close, so the return stops onCreate from setting up the
			// WebView of an activity that is ending.
			return;
		}

		WebView webView = (WebView) findViewById(R.id.webview);
		ViewUtils.plubWebView(webView);
		webView.loadDataWithBaseURL(null, description, "text/html", "utf-8", null);
	}

	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}
}
