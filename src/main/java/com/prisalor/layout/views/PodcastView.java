/*
 * Lists podcast items and plays them through one static PlayerServiceAccessor shared by all
 * instances. Items come from the cache, or from an asynchronous request keyed by the app code and
 * the tab id in the intent. currentPosition holds the selected index: a list tap sets it, and the
 * next and previous buttons move it and wrap it around the ends. Items whose URL lacks "mp3" open
 * in WebActivity, while the rest are played on a new thread, which then refreshes the play button
 * through runOnUiThread.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.PodcastAdapter;
import com.prisalor.model.PodcastItem;
import com.prisalor.player.PlayerService;
import com.prisalor.player.PlayerServiceAccessor;
import com.prisalor.utils.JsonParserUtils;

import java.util.ArrayList;
import java.util.List;

public class PodcastView extends CommonListView<PodcastItem> { 

	private int currentPosition = 0;

	private ImageButton nextButton;
	private ImageButton playButton;
	private ImageButton previousButton;

	/**
	 * Static, so it is created once with the application context and reused by later instances of
	 * this screen.
	 */
	private static PlayerServiceAccessor playerServiceAccessor;

    @Override
    public void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);

		// Created only on the first onCreate, so later instances keep using the same accessor.
		if (playerServiceAccessor == null) {
		   playerServiceAccessor = new PlayerServiceAccessor(getApplicationContext());		
		}

		// reflect the current player state on the play button
		updateImageButtons();
    }

    @Override
    protected void initViews() {
    	// The inherited view setup runs first, then the player buttons are looked up and wired.
    	super.initViews();

		// init buttons and listeners
		nextButton = (ImageButton) findViewById(R.id.player_next_button);
		playButton = (ImageButton) findViewById(R.id.player_player_button);
		previousButton = (ImageButton) findViewById(R.id.player_previous_button);

		nextButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        // Moves forward and wraps around. With 3 items, pressing next at position 2 goes
		        // to 3, which becomes 0.
		        currentPosition++;
		        updateCurrentPosition();

		        // The current track is stopped before the newly selected one plays.
		        playerServiceAccessor.stop();
		        listView.setSelection(currentPosition);
		        playPodcast();
		    }
		});

		previousButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        currentPosition--;
		        updateCurrentPosition();

		        playerServiceAccessor.stop();
		        listView.setSelection(currentPosition);
		        playPodcast();
		    }
		});

		playButton.setOnClickListener(new View.OnClickListener() {
		    @Override
		    public void onClick(View view) {
		        listView.setSelection(currentPosition);
		        playPodcast();
		    }
		});
	}


    @Override
    protected int getLayoutId() {
        return R.layout.podcast_layout;
    }


	@Override
	protected void loadData() {
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			@Override
			public void onResult(String result) {
				items = JsonParserUtils.parsePodcastList(result);
				cacher().setPodcastList(items);
				plugListView();
				stopProgressBar();
			}
		};

		if (cacher().getPodcastList() == null) {
			showProgressBar();
			// The tab id comes from the launching intent and is added to the request as a query
			// parameter.
			String tabId = getIntent().getStringExtra("TAB_SPECIAL_ID");
			AppHttpUtils.executeGetRequest("https://www.mobilehost.example/iphone/rss.php?app_code=" + cacher().getAppCode() + "&tab_id=" + tabId, callback);
		} else {
			items = cacher().getPodcastList();
			plugListView();
		}
	}
	
	private void plugListView() {
		// With an empty list neither the adapter nor the click listener is installed.
		if (!items.isEmpty()) {
			List<PodcastItem> sectionList = new ArrayList<PodcastItem>();
			for (PodcastItem item : items) {
				sectionList.add(getWrappedItem(item, sectionList));
			}

			PodcastAdapter adapter = new PodcastAdapter(getApplicationContext(), sectionList);
			listView.setAdapter(adapter);
			initListViewListener();
		}
	}

	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		// The item is read from the adapter at the tapped position, and that position becomes the
		// one next and previous step from.
		PodcastItem item = (PodcastItem) parent.getAdapter().getItem(position);
		currentPosition = position;
	    System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! position = " + position);
		playPodcast(item);
	}


	private void switchImageButtons() {
		if (playerServiceAccessor.isInState(PlayerService.STATE_PLAYING)) {
			playButton.setBackgroundResource(R.drawable.player_play_button);
		} else {
			playButton.setBackgroundResource(R.drawable.player_pause_button);
		}
	}

	private void updateImageButtons() {
		// Called from worker threads after playback starts, so the button change is posted to the
		// UI thread.
		runOnUiThread(new Runnable() {
			@Override
			public void run() {
				// With no service bound yet, the button shows the play image.
				if (playerServiceAccessor.getService() != null && playerServiceAccessor.isInState(PlayerService.STATE_PLAYING)) {
					playButton.setBackgroundResource(R.drawable.player_pause_button);
				} else {
					playButton.setBackgroundResource(R.drawable.player_play_button);
				}
			}
		});
	}

	private void playPodcast(final PodcastItem item) {
		if (item != null) {
            System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! item.getAudioUrl(): " + item.getAudioUrl());
            // Any URL that does not contain "mp3" anywhere is opened in a web view instead of the
            // player.
            if (!item.getAudioUrl().contains("mp3")) {
                openWebView(item.getAudioUrl());
            } else {
                new Thread(new Runnable() {
                	@Override
                	public void run() {
                    	// Stopping and then playing is done on a new thread, off the UI thread.
                    	playerServiceAccessor.stop();
                    	playerServiceAccessor.play(item.getAudioUrl());
                        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! item.getAudioUrl() = " + item.getAudioUrl());
                    	updateImageButtons();
                	}
                }).start();
            }
        }

	}
	
   private void openWebView(String webData) {
   	Intent intent = new Intent(getApplicationContext(), WebActivity.class);
   	intent.putExtra("URL", webData.startsWith("www.") ? "http://" + webData : webData);
   	intent.putExtra("TAB_UNIQUE_ID", getTabId());
   	intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
   	startActivity(intent);
   }
	

	private void playPodcast() {
		// Does nothing when the list is empty or the position is out of range.
		if ((items != null) && (!items.isEmpty()) && (currentPosition >= 0) && (currentPosition < items.size())) {
			new Thread(new Runnable() {
				@Override
				public void run() {
					// currentPosition is read when the thread runs, not when it was started.
					playerServiceAccessor.play(items.get(currentPosition).getAudioUrl());
			        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! currentPosition = " + currentPosition);
			        System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! items.get(currentPosition).getAudioUrl() = " + items.get(currentPosition).getAudioUrl());
					updateImageButtons();
				}
			}).start();
		}
	}

	/**
	 * An empty or null list disables all three buttons. Otherwise the position wraps, so -1 with 4
	 * items becomes 3, and the buttons are enabled.
	 */
	private void updateCurrentPosition() {
		if ((items != null) && (!items.isEmpty())) {
			if (currentPosition < 0) {
				currentPosition = items.size() - 1;
			} else if (currentPosition >= items.size()) {
				currentPosition = 0;
			}
			nextButton.setEnabled(true);
			playButton.setEnabled(true);
			previousButton.setEnabled(true);

		} else {
			nextButton.setEnabled(false);
			playButton.setEnabled(false);
			previousButton.setEnabled(false);
		}
	}
}
