/*
 * Lists QR check-in coupons, fetched once and cached through cacher(), with each coupon's saved
 * progress merged in from StorageKeeper. Scanning a coupon's code lowers its check-in target,
 * saves the coupon and redraws the list; reaching zero unlocks it. A redeem reported back by
 * CouponDetailActivity resets the coupon's target to its maximum. When the only item is a real
 * coupon, the list is skipped and its detail screen opens directly.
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
import com.prisalor.layout.adapters.CouponAdapter;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CouponItem;
import com.prisalor.storage.StorageKeeper;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class QrCouponsView extends CommonListView<CouponItem>{
	/**
	 * Static, so the value is shared by all instances. It is set to a stored check-in time while
	 * merging saved data, and to the current time after a scan changes a coupon.
	 */
	public  static long lastQrChecking;
    private ImageButton qrButton;

	@Override
	public void onCreate(Bundle savedInstanceState) {
	   super.onCreate(savedInstanceState);
	   qrButton = (ImageButton)findViewById(R.id.qr_scan_button);
	   qrButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startScanning();
			}
		});
	}
	
	@Override
	protected int getLayoutId() {
		return R.layout.qr_coupons_layout;
	}
	
	private void startScanning() {
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		// A resource id serves as the request code; onActivityResult matches it to recognise scan
		// results.
		startActivityForResult(intent, R.id.scan_activity_code);
	}
	
	@Override
	protected void loadData() {	
		AsyncCallback<String> callback = new AsyncCallback<String>() {

			@Override
			public void onResult(String result) {
				// Server data replaces items and is cached, so later loads skip the network.
				items = JsonParserUtils.parseCoupons(result);
				
				cacher().setQrCouponsList(items);
				
				plugListView(true);
				stopProgressBar();
			}
		};
			
		// A null cache means nothing has been fetched yet; the progress bar is shown only on this
		// network path.
		if (cacher().getQrCouponsList() == null) {
			showProgressBar();
			
			String dataUrl = "http://www.mobileplatform.example/iphone/qrcoupons.php?app_code=" + cacher().getAppCode();
			AppHttpUtils.executeGetRequest(dataUrl, callback);
		} else {
			items = cacher().getQrCouponsList();
			plugListView(true);
		}	
	}
	
	/**
	 * updateFromDB is true after a load, to merge saved progress. It is false after in-memory
	 * changes that were just stored.
	 */
	private void plugListView(boolean updateFromDB) {
		if (!items.isEmpty()) {	
			// A lone "No coupons" placeholder fails isCorrectItem and is shown as a list row
			// instead of opening detail.
			if (items.size() == 1 && isCorrectItem(items.get(0))) {
				startCouponDetailActivity(items.get(0));
				finish();
			} else {
				String title = "";
				List<CouponItem> sectionList = new LinkedList<CouponItem>();
				
				for (CouponItem item : items) {
					if (updateFromDB) {
						CouponItem couponData = StorageKeeper.instance().getCouponData(item.getId());
						
						if (couponData != null) {
							item.setCheckinTarget(couponData.getCheckinTarget());
							// A stored time of 0 counts as no recorded check-in; the item's own
							// time and lastQrChecking are then left unchanged.
							if( couponData.getLastCheckinTime() > 0){
								lastQrChecking = couponData.getLastCheckinTime();
								item.setLastCheckinTime(couponData.getLastCheckinTime());
							}
							item.setLastRedeemedTime(couponData.getLastRedeemedTime());
						}
					}
					
					// title ends up holding the last item's title, which decides below whether
					// rows are clickable.
					title = item.getTitle();
					sectionList.add(getWrappedItem(item, sectionList));
				}
				
				CouponAdapter adapter = new CouponAdapter(getApplicationContext(), sectionList, R.layout.coupon_row);
				listView.setAdapter(adapter);
				
				if(!title.equalsIgnoreCase("No coupons")){			
					initListViewListener();
				}			
			} 
		}
	}
	
	
	private boolean isCorrectItem(CouponItem item) {
		// Requires a non-null title on any non-null item.
		return item != null && !item.getTitle().equalsIgnoreCase("No coupons");
	}
	
	@Override
	protected void onListItemClick(AdapterView<?> parent, View view, int position, long id) {
		CouponItem item = (CouponItem) parent.getAdapter().getItem(position);
		
		if (item != null) {
			startCouponDetailActivity(item);
		}
	}
	
	@Override
    protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
        // The detail screen is recognised by its result code, not by its request code, and this
        // check comes first. A scan result is handled only when the result code differs.
        if (COUPON_ITEM_SELECTED == resultCode) {//coupon detail activity it is
        	if (intent != null && intent.getExtras() != null) {
				boolean wasRedeemed = intent.getExtras().getBoolean("was_redeemed");
				String couponId = intent.getExtras().getString("COUPONID");	
				
				if (wasRedeemed) {
					for (CouponItem coupon : items) {
						if (coupon != null && coupon.getId().equals(couponId)) { // used coupon
							// Redeeming restarts the count at the maximum target and saves it. A
							// non-reusable coupon is then disabled, and the list is redrawn
							// without reading storage again.
							coupon.setCheckinTarget(coupon.getCheckinTargetMax());
							storeCoupon(coupon);
							
							if (!coupon.isReusable()) {
								coupon.setEnabled(false);
							}
							plugListView(false);
							// Only the first coupon with the matching id is updated.
							break;
						}
					}	
				}
        	}
        } else if (intent != null && requestCode == R.id.scan_activity_code) {
        	String contents = intent.getStringExtra("SCAN_RESULT");
			if (StringUtils.isNotEmpty(contents)) {
				// 1 means a coupon was unlocked and 0 means a check-in was counted. -1 means
				// nothing changed (no match, target already 0, or too soon) and shows no dialog
				// here.
				int checkinResult = increaseCheckin(contents);
				
				if(checkinResult == 1){
					ViewUtils.showDialog(this, R.string.have_unlocked_coupon);
				}else if(checkinResult == 0)
				{
					ViewUtils.showDialog(this, R.string.checking_more);
				}
			}
        }
	}
	
	private void startCouponDetailActivity(CouponItem item) {
		Intent intent = new Intent(getApplicationContext(), CouponDetailActivity.class);
		
		if (item != null) {
			// The coupon object goes through a static setter; the intent carries only its id.
			CouponDetailActivity.setCoupon(item);
			
			intent.putExtra("COUPONID", item.getId());
			intent.putExtra("TAB_UNIQUE_ID", getTabId());
			intent.putExtra("QR_COUPON_TYPE", true);
			intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			startActivityForResult(intent, 1);
		}
	}
	
	private int increaseCheckin(String code) {
		boolean checkinWasChanged = false;
		boolean couponUnlocked = false;
		
		for (CouponItem coupon : items) {
			if (coupon != null && code.equals(coupon.getCode())) {
				// If less than getCheckinInterval() * CHECKIN_INTERVAL has passed since the last
				// check-in, a dialog shows the wait in hours. The loop then continues, so a later
				// coupon with the same code can still be checked in.
				if(System.currentTimeMillis() - coupon.getLastCheckinTime() 
						< coupon.getCheckinInterval() * CHECKIN_INTERVAL){
					String checkinIntervalFormat = getResources().getString(R.string.checkin_interval);
					ViewUtils.showDialog(this, String.format(checkinIntervalFormat, 
																coupon.getCheckinInterval() * CHECKIN_INTERVAL_IN_HOURS));
					continue;
				}
				
				// Example: a target of 3 becomes 2 and returns 0; a target of 1 becomes 0, unlocks
				// the coupon and returns 1. A target of 0 is left alone and, with nothing else
				// changed, returns -1.
				int checkinCount = coupon.getCheckinTarget();

				if (checkinCount > 0) {
					--checkinCount;
					if (checkinCount == 0) {
						couponUnlocked = true;
					}

					coupon.setCheckinTarget(checkinCount);
					coupon.setLastCheckinTime(System.currentTimeMillis());
					checkinWasChanged = true;

					storeCoupon(coupon);
				}
				// Stops at the first matching coupon that is past its wait, even when its target
				// was already 0.
				break;
			}
		}
		
		if (checkinWasChanged) {
            lastQrChecking = System.currentTimeMillis();
            plugListView(false);
		}
		return couponUnlocked ? 1 : (checkinWasChanged? 0 : -1);
	}
	
	private void storeCoupon(CouponItem coupon) {
		// StorageKeeper takes a list, so the single coupon is wrapped in one.
		List<CouponItem> dataToStore = new ArrayList<CouponItem>();
		dataToStore.add(coupon);
		
		StorageKeeper.instance().addCoupons(dataToStore);
	}
}
