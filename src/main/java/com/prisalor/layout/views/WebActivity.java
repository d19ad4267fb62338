/*
 * Shows the HTML passed in the WEB_DATA extra or, when that extra is empty, loads the page named
 * by the URL extra; when both are empty it shows a failure toast and closes. The back key first
 * steps back through the web view's history and leaves the activity only when there is no history
 * left.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;

import com.prisalor.layout.R;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

/**
 * Shows the WEB_DATA HTML, else the page at URL.
 */
public class WebActivity extends CommonView {
	private WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String webData = getIntent().getStringExtra("WEB_DATA");
		String url = getIntent().getStringExtra("URL");
		if (StringUtils.isEmpty(webData) && StringUtils.isEmpty(url)) {
			ViewUtils.showShortToast(getApplicationContext(), R.string.web_view_failure);
			finish();
			// Returning here leaves webView null, which is why onBackPressed checks it.
			return;
		}

		webView = (WebView) findViewById(R.id.webview);
		ViewUtils.plubWebView(webView);
		if (StringUtils.isNotEmpty(webData)) {
			webView.loadDataWithBaseURL(null, webData, "text/html", "utf-8", null);
		} else {
			webView.loadUrl(url);
		}
	}

	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}

	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		} else {
			super.onBackPressed();
		}
	}
}
