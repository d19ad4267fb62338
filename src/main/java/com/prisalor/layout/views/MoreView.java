/*
 * Shows a grid of buttons, one for each tab button stored in the static list, and each button
 * opens its tab's screen. A background task loads the app settings, either from the cache or
 * through a synchronous request that falls back to the code name resource when no app code is
 * cached. If the settings name a background image for this tab, that image is applied on the UI
 * thread; otherwise the cached home background drawable is reused. onPostExecute applies that
 * drawable and builds the buttons. onStop cancels a running load, and onRestart starts a cancelled
 * load again.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.CachingManager;
import com.prisalor.api.ViewControllerUtils;
import com.prisalor.layout.R;
import com.prisalor.model.AppSettings;
import com.prisalor.model.TabButton;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class MoreView extends CommonView {

	/**
	 * Static, so it is shared by every instance. setTabButtons must fill it before this screen
	 * loads, or the screen closes itself.
	 */
	private static List<TabButton> storedTabButtons;

	private String appCode;

 	private AppSettings appSettings;

 	private GridView gallery;

	/**
	 * Kept so that onStop and onRestart can check its state and cancel or restart it.
	 */
	private AsyncTask<Void, Void, Void> loadDataTask;
	
	/**
	 * Written on the worker thread and read in onPostExecute. It is set only when the settings
	 * name no background image for this tab.
	 */
	private Drawable drawable;

	public static void setTabButtons(List<TabButton> buttonsList) {
		storedTabButtons = buttonsList;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        gallery = (GridView) findViewById(R.id.tab_gallery_view);

        loadData();
    }

    @Override
    protected int getLayoutId() {
        return R.layout.more_layout;
    }

    @Override
    protected void onStop() {
        super.onStop();

        // A cancelled AsyncTask does not run onPostExecute, so the progress bar that method would
        // hide is stopped here.
        if (loadDataTask != null
                && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
                && !loadDataTask.isCancelled()) {
            loadDataTask.cancel(true);
            stopProgressBar();
        }
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        // A load cancelled in onStop starts over when the screen is shown again.
        if (loadDataTask != null && loadDataTask.isCancelled()) {
            loadData();
        }
    }


	private void loadData() {
	    loadDataTask = new AsyncTask<Void, Void, Void>(){
             @Override
	        protected void onPreExecute() {
	            super.onPreExecute();
	        }
	
	        @Override
	        protected Void doInBackground(Void... arg0) {
	            // Settings count as cached only if they also carry this tab's background name.
	            // Cached settings without that name are therefore fetched again.
	            boolean isMoreBgStored = (cacher().getAppSettings() != null)
	                    && (cacher().getAppSettings().getMoreTabBg() != null);
	            if (!isMoreBgStored) {
	                // doInBackground runs off the UI thread, so the progress bar is shown through
	                // runOnUiThread.
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                        showProgressBar();
	                    }
	                });
	                appCode = cacher().getAppCode();
	
	                if (StringUtils.isEmpty(appCode)) {
	                	appCode = getResources().getString(R.string.code_name);
	                }
	                
	                // A blocking request is acceptable here because this code runs on the worker
	                // thread.
	                String jsonData = AppHttpUtils.executeGetSyncRequest("https://www.mobilehost.example/iphone/settings.php?app_code=" + appCode);
	                appSettings = JsonParserUtils.parseAppSettings(jsonData);
	                cacher().setAppSettings(appSettings);
	            } else {
	                appSettings = cacher().getAppSettings();
	            }

	            // A name that is null or only whitespace counts as absent and selects the home
	            // background branch.
	            if (appSettings.getMoreTabBg() != null && appSettings.getMoreTabBg().trim().length() > 0) {
	                runOnUiThread(new Runnable() {
	                    @Override
	                    public void run() {
	                    	// Any failure while loading the image is swallowed, and the layout
	                    	// keeps whatever background it already had.
	                    	try {
	                        ViewGroup viewRoot = (ViewGroup) findViewById(R.id.more_root_layout);
	                        ImageUtils.updateImage(String.format("https://www.mobilehost.example/uploads/images/%s/xtra_imgs/%s",
	                                        appSettings.getAppId(), appSettings.getMoreTabBg()),
	                                        viewRoot);
	                    	} catch (Exception ex) {
	                    		// ignore any exception
	                    	}
	                    }
	                });
	            } else {
	            	// The home background reference may be missing or empty. In either case
	            	// drawable stays null and no background is set later.
	            	if ((cacher().getHomeBackgroundRef() != null) && (cacher().getHomeBackgroundRef().get() != null)) {
	            		drawable = cacher().getHomeBackgroundRef().get();
	            	}
	            }
	            return null;
	        }

	        @Override
	        protected void onPostExecute(Void result) {
	            super.onPostExecute(result);
	            stopProgressBar();

	            ViewGroup viewRoot = (ViewGroup) findViewById(R.id.more_root_layout);
	            if (drawable != null) {
	            	viewRoot.setBackgroundDrawable(drawable);
	            }

	            addTabButtons();
	        }
    	};
    	loadDataTask.execute();
	}

	private void addTabButtons() {
		// With no stored tab buttons there is nothing to show, so the activity finishes and no
		// grid is built.
		if (storedTabButtons == null || storedTabButtons.size() == 0) {
			finish();
			return;
		}

		for (final TabButton tabButton : storedTabButtons) {
			Button button = new Button(getApplicationContext());
			button.setText(tabButton.getTab().getLabel());
			setButtonStyle(button);
			// An alpha of 230 out of 255 makes the button background slightly see-through.
			button.getBackground().setAlpha(230);
			button.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					Intent intent = new Intent();

					if (StringUtils.isNotEmpty(tabButton.getTab().getUrl())) {
						intent.putExtra("URL", tabButton.getTab().getUrl());
					}
					intent.putExtra("TAB_UNIQUE_ID", tabButton.getTab().getId());
					intent.putExtra("TAB_LABEL", tabButton.getTab().getLabel());
					intent.putExtra("TAB_SPECIAL_ID", tabButton.getTab().getTabId());
					intent.putExtra("ITEMID", tabButton.getTab().getItemId());
					intent.putExtra("URL", tabButton.getTab().getUrl());
					intent.putExtra("SECTIONID", tabButton.getTab().getSectionId());
					intent.putExtra("TAB", tabButton.getTab());

					// The intent is passed through ViewControllerUtils with the tab's view
					// controller before it is started.
					startActivity(ViewControllerUtils.wrapIntentByController(
                            getApplicationContext(), intent, tabButton.getTab().getViewController()));
				}
			});
			button.setWidth(100);
			button.setHeight(120);
			button.setMinimumHeight(120);
			button.setClickable(true);
			button.setEllipsize(TextUtils.TruncateAt.END);
			button.setSingleLine();
			
			int iconId = tabButton.getIconId();
	    	// A non-positive icon id means the tab has no icon, and the button shows text only.
	    	if (iconId > 0){
				try {
					Drawable draw = getResources().getDrawable(iconId);
					ImageUtils.ButtonData data = CachingManager.instance().getButtonData();
					// Multiplying by black darkens the icon when the cached button data asks for
					// inverted icons.
					if (data != null && data.isNeedInvertIcon()) {
						draw.setColorFilter(Color.BLACK, PorterDuff.Mode.MULTIPLY);
					}
	    			draw.setBounds(new Rect(80, 80, 80, 80));
					button.setCompoundDrawablesWithIntrinsicBounds(null, draw, null, null);
				} catch(Exception e) {
					// A missing drawable resource is logged and the button keeps only its text.
					Log.e("Image was not found!", "Failure to get drawable id " + iconId, e);
				}
	    	}
			
			buttonList.add(button);
		}

		// The adapter serves the prebuilt buttons from buttonList.
		if (buttonList.size() > 0) {
			gallery.setAdapter(new AppsAdapter());
			gallery.setOnItemClickListener(new AdapterView.OnItemClickListener() {
				@Override
				public void onItemClick(AdapterView<?> arg0, View arg1, int i, long arg3) {
					System.out.println("!!!!!!!!!!!!!!!!! i =" + i);
				}
			});
		}
	}

	private List<Button> buttonList = new ArrayList<Button>();
	
	
	/**
	 * Always returns the prebuilt Button at the index and ignores the recycled view. The item id
	 * is simply the position.
	 */
	public class AppsAdapter extends BaseAdapter {
	        @Override
	        public View getView(int index, View view, ViewGroup viewGroup) {
	        		return buttonList.get(index);
	        }
	        
	        @Override
	        public final int getCount() {
	                return buttonList.size();
	        }
	        
	        @Override
	        public final Object getItem(int i) {
	                return buttonList.get(i);
	        }
	        
	        @Override
	        public final long getItemId(int i) {
	                return i;
	        }
	}
}
