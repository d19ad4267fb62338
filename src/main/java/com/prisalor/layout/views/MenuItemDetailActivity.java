/*
 * Fetches the detail record whose id comes in the MENUITEMDETAILID extra and shows its description
 * as HTML in a web view. A blank description or a failed request shows a toast and closes the
 * screen. Back navigates inside the web view while it has history.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

public class MenuItemDetailActivity extends CommonView {
	/**
	 * Stays null until a non-empty description arrives, so pressing Back before that closes the
	 * screen as usual.
	 */
	private WebView webView;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		loadData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.webview_layout;
	}
	
	private void loadData() {
        showProgressBar();
        AsyncCallback<String> callback = new AsyncCallback<String>() {
            @Override
            public void onResult(String result) {
                final InfoItem infoItem = JsonParserUtils.parseInfo(result);
                if (StringUtils.isNotEmpty(infoItem.getDescription())) {
                    webView = (WebView) findViewById(R.id.webview);
                    // The progress bar started in loadData is stopped only once the page has
                    // rendered, not when the response arrives.
                    webView.setWebViewClient(new WebViewClient() {
                        @Override
                        public void onPageFinished(WebView view, String url) {
                            stopProgressBar();
                        }
                    });
                    ViewUtils.plubWebView(webView);
                    // A null base URL and a null history URL load the decoded description as a
                    // standalone UTF-8 HTML document.
                    webView.loadDataWithBaseURL(null, StringUtils.decode(infoItem.getDescription()), "text/html", "utf-8", null);
                } else {
                    Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
                    finish();
                }

            }

            @Override
            public void onError(String message, Throwable e) {
                stopProgressBar();
                Toast.makeText(getApplicationContext(), R.string.webview_failure_data, Toast.LENGTH_SHORT).show();
                finish();
            }
        };

        String menuItemDetailId = getIntent().getExtras().getString("MENUITEMDETAILID");
        AppHttpUtils.executeGetRequest(
                "http://www.appserver.example/iphone/menu_item_detail.php?id=" + menuItemDetailId, callback);
	}
	
	@Override
	public void onBackPressed() {
		if (webView != null && webView.canGoBack()) {
			webView.goBack();
		}
		else
		{
			super.onBackPressed();
		}
	}
}
