/*
 * Screen that loads scanner settings from the server on a background AsyncTask, styles the scan
 * button from the reply, and starts CaptureActivity for a result. The scanned text is shown, and
 * text that starts like a web address is opened in WebActivity. loadDataTask is shared with onStop
 * and onRestart, which cancel a running load and start it again. The data field is written on the
 * worker thread and read in onPostExecute on the UI thread.
 */
package com.prisalor.layout.views;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CommonDataItem;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;

import java.io.ByteArrayInputStream;

public class QRScannerView extends CommonView {
	/**
	 * Extra key under which the returned intent carries the scanned text; onActivityResult reads
	 * it.
	 */
	private static final String SCAN_RESULT = "SCAN_RESULT";
	/**
	 * Request code passed to startActivityForResult in startScanning and matched in
	 * onActivityResult.
	 */
	private static final int SCAN_ACTIVITY_CODE = 1;
	
	private ViewGroup rootContainer;
	private TextView resultScanCodeView;

	private Button chooseCameraButon;
	private ViewGroup helpContainer;
	/**
	 * Null after a load means the request or the parse failed; onPostExecute then closes the
	 * screen.
	 */
	private CommonDataItem data;
	
	private AsyncTask<Void, Void, Void> loadDataTask;
	
	@Override
	protected void onStop() {
		super.onStop();
		// Only a running task that is not yet cancelled is stopped. A cancelled AsyncTask skips
		// onPostExecute, so the progress bar has to be stopped here.
		if(loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)
					&& !loadDataTask.isCancelled()){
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

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The order matters: listeners attach to the views found by initViews, and loadData later
		// styles chooseCameraButon.
		initViews();
		initListeners();
		loadData();
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.qr_scanner_layout;
	}
	
	private void initViews() {
		rootContainer = (ViewGroup) findViewById(R.id.scan_code_container);
		resultScanCodeView = (TextView) findViewById(R.id.scan_code_result_view); 
		chooseCameraButon = (Button) findViewById(R.id.scan_code_button);
		helpContainer = (ViewGroup) findViewById(R.id.qr_help_container);
		
		// set color
		rootContainer.setBackgroundColor(oddRowColor);
		((TextView)rootContainer.findViewById(R.id.scan_code_description)).
								setTextColor(oddRowTextColor);
		
		helpContainer.setBackgroundColor(evenRowColor);
		((TextView) helpContainer.findViewById(R.id.need_help_text)).
								setTextColor(evenRowTextColor);
		((TextView) helpContainer.findViewById(R.id.more_text)).
								setTextColor(evenRowTextColor);
	}
	
	private void initListeners() {
		chooseCameraButon.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScanning();
			}
		});
		
		helpContainer.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent helpIntent = new Intent(getApplicationContext(), QRScannerHelpView.class);
				helpIntent.putExtra("TAB_LABEL", getString(R.string.help));
				startActivity(helpIntent);
			}
		});
	}
	
	private void loadData() {
		// Stopped again in onPostExecute on both the failure and success paths, or in onStop if
		// the task is cancelled.
		showProgressBar();
		
		loadDataTask = new AsyncTask<Void, Void, Void>() {
			
			@Override
			protected Void doInBackground(Void... params) {
				
				// Blocking GET, allowed here because doInBackground runs off the UI thread; the
				// app code from the cache is appended as the query value.
				String jsonData = AppHttpUtils.executeGetSyncRequest("http://www.mobileplatform.example/iphone/qr_reader.php?app_code=" 
						+ cacher().getAppCode());
				
				data = JsonParserUtils.parseCommonData(jsonData);
				
				return null;
			}
			
			@Override
			protected void onPostExecute(Void result) {
				super.onPostExecute(result);
				
				// toast and finish must run on the UI thread
				if (data == null) {
					// A failed load shows a toast and finishes the activity, so no half-configured
					// scanner screen stays open.
					Toast.makeText(getApplicationContext(), R.string.tab_loading_failure,
						Toast.LENGTH_LONG).show();
					stopProgressBar();
					finish();
					return;
				}
				
				if (data.getImage() != null) {	
		        	byte[] image = Base64.decode(data.getImage(), 0);
		    		Drawable d = Drawable.createFromStream(new ByteArrayInputStream(image), "src");
		        }
				
				// The custom button string is first tried as a structured button description,
				// which is cached and applied through setButtonStyle. If that yields null, the
				// string is decoded as a Base64 image and used as the background when it decodes
				// to a drawable.
				if (StringUtils.isNotEmpty(data.getCustomButton())) {
					ImageUtils.ButtonData buttonData = ImageUtils.defineDrawableStructure(data.getCustomButton());
					if (buttonData !=null) {
						CachingManager.instance().setButtonData(buttonData);
						
						setButtonStyle(chooseCameraButon);
					}else {
						byte[] image = Base64.decode(data.getCustomButton(), 0);
	        			Drawable d = Drawable.createFromStream(new ByteArrayInputStream(image), "src");
	        			// set drawable as background
	        			if (d != null) {
	        				chooseCameraButon.setBackgroundDrawable(d);
	        			}
					}
	        	}
				
				stopProgressBar();			
			}
		};
		
		loadDataTask.execute((Void[])null);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// The result code is not checked, so any returned intent with this request code is
		// handled.
		if (intent != null
				&& requestCode == SCAN_ACTIVITY_CODE) {
			String contents = intent.getStringExtra(SCAN_RESULT);
			if (StringUtils.isNotEmpty(contents)) {
				resultScanCodeView.setVisibility(View.VISIBLE);
				resultScanCodeView.setText(contents);
				
				if(contents != null && (contents.startsWith("http") 
						           || contents.startsWith("www.") ) ){
					openWebView(contents);
				}
			}
		}
	}
	

	private void openWebView(String webData) {
		Intent intent = new Intent(getApplicationContext(), WebActivity.class);
		webData = webData.startsWith("www.") ? "http://"+webData : webData;
		intent.putExtra("URL", webData);
		intent.putExtra("TAB_UNIQUE_ID", getTabId());
		// The web screen reuses this screen's own tab label.
		intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
		startActivity(intent);
	}
	
	private void startScanning() {
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		startActivityForResult(intent, SCAN_ACTIVITY_CODE);
	}
}
