/*
 * Fetches gallery metadata for the current tab over HTTP on a background AsyncTask. It then shows
 * the data either as a coverflow strip or as a grid, depending on a flag in the parsed data. The
 * task writes its result to a shared field that the adapters and click listeners read later, so
 * they only work once the task has finished. Stopping the activity cancels a running load, and
 * restarting reloads it. Grid taps open a preview of the tapped image, and coverflow taps open the
 * item's info text in a web screen.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.GridView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.ImageAdapter;
import com.prisalor.model.GalleryData;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.widgets.TabGallery;

public class GalleryView extends CommonView {
    /**
     * Kept so onStop can cancel a running load and onRestart can tell whether the last load was
     * cancelled.
     */
    private AsyncTask<Void, Void, Void> loadDataTask;
	private GridView galleryView;
	/**
	 * Written on the background thread by the task and read on the main thread only from
	 * onPostExecute onwards.
	 */
	private GalleryData galleryData;

	@Override
	protected int getLayoutId() {
		return R.layout.gallery_layout;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState); 

		loadData();		
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Only a task that is still running and not yet cancelled is cancelled. A cancelled
        // AsyncTask never reaches onPostExecute, so the progress bar is stopped here instead.
        if (loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING) && !loadDataTask.isCancelled()) {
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

    /**
	 * Loads the gallery metadata in the background and then builds the gallery view.
	 */
	private void loadData() {
		showProgressBar();
		
		loadDataTask = new AsyncTask<Void, Void, Void>() {

		    @Override
		    protected Void doInBackground(Void... voids) {
                String appCode = cacher().getAppCode();
                // The URL joins the app code and the tab extra as query values, e.g. app code A1
                // and tab 7 give ...?app_code=A1&tab_id=7.
                String tabParam = getIntent().getStringExtra("TAB_SPECIAL_ID");

                String json = AppHttpUtils.executeGetSyncRequest("http://www.appserver.example/iphone/gallery.php?app_code="
                        + appCode + "&tab_id=" + tabParam);

                galleryData = JsonParserUtils.parseGalleryMetadata(json);
                return null;
		    }

            @Override
            protected void onPostExecute(Void aVoid) {
                super.onPostExecute(aVoid);
                // Runs on the main thread after doInBackground, so the gallery views are built
                // here.
                stopProgressBar();

                initGridView();
                Toast.makeText(getApplicationContext(), R.string.wait_till_images_loading, Toast.LENGTH_LONG).show();
            }
        };

        loadDataTask.execute();
	}
	
	
	private void initGridView() {
		// Only one of the two views is filled and made visible. The other keeps whatever state the
		// layout gives it.
		if(galleryData.isUseCoverflow()) {
			TabGallery coverGallery = (TabGallery) findViewById(R.id.gallery_view_coverflow);
			coverGallery.setAdapter(getCoverFlowAdapter());
			coverGallery.setOnItemClickListener(getOnCoverflowItemClickListener());
			coverGallery.setVisibility(View.VISIBLE);
			
		} else {
			galleryView = (GridView) findViewById(R.id.gallery_view);
			galleryView.setAdapter(getGalleryAdapter());
			galleryView.setOnItemClickListener(getOnGridItemClickListener());
			galleryView.setVisibility(View.VISIBLE);
		}
	}
	
	private AdapterView.OnItemClickListener getOnCoverflowItemClickListener() {
		
		return new AdapterView.OnItemClickListener() {
			
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Positions outside the item list are ignored, and items whose info is null do
				// nothing when tapped.
				if (position >= 0 && position < galleryData.getItems().size()) {
					final GalleryData.Item currentItem = galleryData.getItems().get(position);
					
					if (currentItem.getInfo() != null) {
						openWebView(currentItem.getInfo());
					}
				}
				
			}
		};
	}
	
	private AdapterView.OnItemClickListener getOnGridItemClickListener() {
		return new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (position >= 0 && position < galleryData.getItems().size()) {
					System.gc();
					final GalleryData.Item currentItem = galleryData.getItems().get(position);					
					Intent galleryIntent = new Intent(getApplicationContext(), GalleryPreview.class);
					// The whole item list goes through a static setter, while the extras carry
					// only the tapped item and its index so the preview can start there.
					GalleryPreview.setGalleryItems(galleryData.getItems());
					galleryIntent.putExtra("gallery_preview_extra", currentItem);
					galleryIntent.putExtra("gallery_current_position_extra", position);
					startActivity(galleryIntent);
				}
				
			}
			
		};
	}
	
	private void openWebView(final String webData) {
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		// Empty info text shows a failure toast instead of opening the web screen. The tab id
		// falls back to 0 when this screen's intent has none.
		if (StringUtils.isNotEmpty(webData)) {
			intent.putExtra("WEB_DATA", webData);
			intent.putExtra("TAB_UNIQUE_ID", getIntent().getLongExtra("TAB_UNIQUE_ID", 0));
			intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			startActivity(intent);
		} else {
			Toast.makeText(getApplicationContext(), R.string.web_view_data_failure, Toast.LENGTH_LONG).show();
		}
	}
	
	private ArrayAdapter<GalleryData.Item> getGalleryAdapter() {

		return new ImageAdapter(getApplicationContext(), galleryData.getItems(), R.layout.gallery_item_layout);
	}
	
	private ArrayAdapter<GalleryData.Item> getCoverFlowAdapter() {

		// Uses the same items as the grid adapter, but with the coverflow row layout and the extra
		// true argument.
		return new ImageAdapter(getApplicationContext(), galleryData.getItems(), R.layout.coverflow_item_layout, true);
	}

}
