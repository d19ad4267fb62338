/*
 * Loads the home tab's JSON for the tab id in the launching intent and applies it as a background
 * image and two buttons that dial the number or open the location. homeItem is set only in the
 * request callback, but the button listeners read it. The callback is also where the buttons
 * become visible, so as long as the layout keeps them hidden, no listener can run before homeItem
 * exists.
 */
package com.prisalor.layout.views;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.model.HomeItem;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.lang.ref.WeakReference;

/**
 * The home tab: its background (kept in the cache for MoreView) and the "Call us" and
 * "Directions" buttons, each shown only when the home data has its number or place.
 */
public class HomeView extends CommonView {

	private Button callButton;
	private Button directionsButton;
	private HomeItem homeItem;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		callButton = (Button) findViewById(R.id.call_us_button);
		directionsButton = (Button) findViewById(R.id.direction_button);
		setButtonStyle(callButton);
		setButtonStyle(directionsButton);
		callButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewUtils.call(getApplicationContext(), homeItem.getTelephone());
			}
		});
		directionsButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				ViewUtils.viewLocation(getApplicationContext(), homeItem.getLocation());
			}
		});

		loadData();
	}

	@Override
	protected int getLayoutId() {
		return R.layout.home_layout;
	}

	private void loadData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				homeItem = JsonParserUtils.parseHome(result);
				Drawable background = MemoryUtils.getBitmapByData(homeItem.getImage(), homeItem.isUseInMemoryImage());
				// A null drawable leaves the layout's own background and caches nothing.
				if (background != null) {
					// Only a weak reference is cached, so the drawable can be reclaimed once no
					// view holds it, and readers of the cache must cope with a cleared reference.
					cacher().setHomeBackgroundRef(new WeakReference<Drawable>(background));
					findViewById(R.id.home_layout).setBackgroundDrawable(background);
				}
				// The buttons stay hidden (as the layout has them) when their data is missing.
				if (StringUtils.isNotEmpty(homeItem.getTelephone())) {
					callButton.setVisibility(View.VISIBLE);
				}
				if (homeItem.getLocation() != null) {
					directionsButton.setVisibility(View.VISIBLE);
				}
				stopProgressBar();
			}
		};

		showProgressBar();
		String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
		// TAB_URL_FORMAT is filled with the tab type, the app code and the tab id, in that order.
		AppHttpUtils.executeGetRequest(String.format(TAB_URL_FORMAT, HOME, cacher().getAppCode(), tabId), callback);
	}
}
