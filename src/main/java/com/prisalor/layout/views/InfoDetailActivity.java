/*
 * Fetches one item's JSON from getDataUrl(), parses it and fills the title, image and description
 * views; a request error shows a toast and closes the screen. getDataUrl is protected, so a
 * subclass can point this screen at another source.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

/**
 * Shows one item's title, image and HTML description, loaded from getDataUrl().
 */
public class InfoDetailActivity extends CommonView {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.info_detail_layout;
	}

	protected String getDataUrl() {
		// The id comes from the ITEMID extra; an id of 42 gives INFO_ITEM_DETAIL followed by
		// "?id=42".
		return INFO_ITEM_DETAIL + "?id=" + getIntent().getExtras().getString("ITEMID");
	}

	private void loadData() {
		showProgressBar();
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				showItem(JsonParserUtils.parseInfo(result));
				stopProgressBar();
			}

			@Override
			public void onError(String url, Throwable e) {
				stopProgressBar();
				Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
				// Closes after a failed load, since there is nothing to show.
				finish();
			}
		};

		AppHttpUtils.executeGetRequest(getDataUrl(), callback);
	}

	private void showItem(InfoItem item) {
		((TextView) findViewById(R.id.info_item_text)).setText(item.getTitle());
		((ImageView) findViewById(R.id.info_item_image)).setImageDrawable(item.getImage());
		// Without a description the WebView stays unconfigured and empty; with one, the text goes
		// through StringUtils.decode and loads as UTF-8 HTML with no base URL.
		if (StringUtils.isNotEmpty(item.getDescription())) {
			WebView webView = (WebView) findViewById(R.id.info_item_data);
			ViewUtils.plubWebView(webView);
			webView.loadDataWithBaseURL(null, StringUtils.decode(item.getDescription()), "text/html", "utf-8", null);
		}
	}
}
