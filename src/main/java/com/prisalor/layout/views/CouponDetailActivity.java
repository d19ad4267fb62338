/*
 * Shows one coupon's details and drives its unlock-and-redeem flow. onCreate reads the coupon id
 * and QR flag from the intent and the check-in target from the static coupon set by setCoupon,
 * which is dereferenced at once. loadData then fills the views from the cache or from a GET
 * request. While checkinCount is above zero, the redeem button runs a check-in instead, either by
 * QR scan (the result arrives in onActivityResult) or by comparing the last known location with
 * the coupon's locations. Each successful check-in decrements the count, stamps the time and
 * persists the coupon; at zero the button switches to plain redemption, and back press returns the
 * redeemed flag and id to the caller.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CouponItem;
import com.prisalor.model.CouponItem.CouponsLocation;
import com.prisalor.model.InfoItem;
import com.prisalor.storage.StorageKeeper;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

public class CouponDetailActivity extends CommonView {

	/**
	 * Static and shared by all instances; setCoupon must have stored it before the activity is
	 * created, since onCreate reads it immediately.
	 */
	private static CouponItem coupon;
	
	private TextView description;
	private ImageView couponImage;
	private InfoItem infoItem;
	private Button redeemButton;
	private Button shareButton;
	private String couponDetailId;
	
	/**
	 * Reported to the caller in onBackPressed; only confirming the redeem dialog sets it.
	 */
	private boolean wasRedeemed = false;
	/**
	 * Check-ins still needed before the coupon unlocks. It starts at the coupon's target and is
	 * decremented and written back to the coupon on each successful check-in; zero means
	 * redeemable.
	 */
	private int checkinCount = 0;
	private boolean isQrCoupon = false;
	
	
	private LocationManager locManager;
	private LocationListener locListener;
	/**
	 * Last fix received from either provider. It stays null until the first update, which makes
	 * gpsCheckin show a notice instead of checking in.
	 */
	private Location currentLocation;
	/**
	 * Holds only coupon locations whose latitude and longitude are both non-empty, each tagged
	 * with the coupon title for the map screen.
	 */
	private List<CouponsLocation> checkinLocations = new ArrayList<CouponItem.CouponsLocation>();
	
	public static void setCoupon(CouponItem couponToSave ) {
		coupon = couponToSave;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		//init data
		isQrCoupon = this.getIntent().getBooleanExtra("QR_COUPON_TYPE", false);
		couponDetailId = this.getIntent().getExtras().getString("COUPONID");
		checkinCount = coupon.getCheckinTarget();
				
		// QR coupons never obtain the location manager, so locManager stays null and onStart and
		// removeLocationListener skip listener registration.
		if (!isQrCoupon) {
			initLocationManagerAndData();
		}
		loadData();
	}
	
	
	@Override
	protected int getLayoutId() {
		return R.layout.coupon_detail_layout;
	}
	
	private void loadData() {
		this.couponDetailId = this.getIntent().getExtras().getString("COUPONID");
		
		// Runs when the GET request completes. It parses the JSON into an InfoItem, caches it and
		// any image under the coupon id so a later open skips the request, then binds the views
		// and hides the progress bar.
		AsyncCallback<String> callback = new AsyncCallback<String>() {
			
			@Override
			public void onResult(String result) {
				
				infoItem = JsonParserUtils.parseInfo(result);
				
				cacher().setCouponsInfoitem(couponDetailId, infoItem);
				
				Drawable image = infoItem.getImage();
				if (image != null) {
					cacher().setCouponsImage(couponDetailId, image);
				}
				
				initViewsWithData();
				stopProgressBar();
			}
		};
		
		//try to create location
		initCheckinLocations();
		
		//start loading data
		if (cacher().getCouponsInfoItem(couponDetailId) == null) {
			showProgressBar();
			// The endpoint depends only on the QR flag, and the coupon id is appended as the query
			// value.
			if (this.isQrCoupon) {
				AppHttpUtils.executeGetRequest("http://coupons.example/iphone/qrcoupon_detail.php?id=" + couponDetailId, callback);
			} else {			
				AppHttpUtils.executeGetRequest("http://www.coupons.example/iphone/coupon_detail.php?id=" + couponDetailId, callback);
			}
		} else {
			infoItem = cacher().getCouponsInfoItem(couponDetailId);
			initViewsWithData();
		}
	}
	
	/**
	 * Views are looked up here rather than in onCreate, so description and redeemButton stay null
	 * until the first bind; updateRedeemButton relies on them being set.
	 */
	private void initViewsWithData() {
		TextView title = (TextView)this.findViewById(R.id.coupon_title_label);
		description = (TextView)this.findViewById(R.id.coupon_description_label);
		redeemButton = (Button)this.findViewById(R.id.redeem_button);
		shareButton = (Button)this.findViewById(R.id.coupon_share_button);
		couponImage = (ImageView)this.findViewById(R.id.coupon_image);
		
		if (infoItem != null) {
			title.setText(infoItem.getTitle());
		}
		updateRedeemButton();
		
		
		// Share does not use the coupon itself. It composes an email whose subject and body are
		// filled with the app name, plus a link built from the package name.
		shareButton.setOnClickListener(new OnClickListener () {

			@Override
			public void onClick(View v) {
				String emailSubjectFormat = getResources().getString(R.string.email_subject_format);
				String couponInfoFormat = getResources().getString(R.string.share_coupon_info);
				String couponInfo = String.format(couponInfoFormat, getString(R.string.app_name)) +
									" https://market.android.com/details?id=" +  getPackageName(); 
				ViewUtils.email(CouponDetailActivity.this, null, 
							String.format(emailSubjectFormat, getString(R.string.app_name)),
							couponInfo);
			}
		});
		
		redeemButton.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// There are three paths: a locked QR coupon opens the scanner, a locked location
				// coupon tries a GPS check-in, and an unlocked coupon asks for redemption
				// confirmation.
				if (checkinCount > 0) {
					if (isQrCoupon) {
						startScanning();
					} else {
						gpsCheckin();
					}
				} else {
					redeem();
				}
			}
		});
	}
	
	
	/**
	 * Called after each bind and after a check-in that unlocks. With a count above zero, the
	 * description shows the remaining count (3 fills the format with 3) and the button reads scan
	 * or check-in. At zero, it shows the real description, the redeem label and the cached image
	 * if the weak reference still holds it. A negative count matches neither branch and leaves the
	 * views as they are.
	 */
	private void updateRedeemButton() {
		if (checkinCount > 0) {
			String format = getResources().getString(R.string.coupons_description_format);
			description.setText(String.format(format, checkinCount));
			
			if (isQrCoupon) {
				redeemButton.setText(getString(R.string.scan_qr));
			} else {
				redeemButton.setText(getString(R.string.checkin));
			}
		} else if (checkinCount == 0) {
			//show coupon description
			description.setText(infoItem.getDescription());
			redeemButton.setText(getString(R.string.redeem));
			
			//init image
			WeakReference<Drawable> couponBgRef = cacher().getCouponsImage(couponDetailId);
			if (couponBgRef != null && couponBgRef.get() != null) {
				couponImage.setBackgroundDrawable(couponBgRef.get());
			}
		}
	}
	
	
	@Override
	public void onBackPressed() {
		//set result
		Intent data = new Intent();
		// COUPON_ITEM_SELECTED is used as the result code, and the id tells the caller which
		// coupon the flag belongs to.
		data.putExtra("was_redeemed", wasRedeemed);
		data.putExtra("COUPONID", couponDetailId);
		setResult(COUPON_ITEM_SELECTED, data);
		finish(); 
	}
	

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		// Acts on any returned intent for the scanner's request code; a missing or empty
		// SCAN_RESULT does nothing.
		if (intent != null && requestCode == R.id.scan_activity_code) {
			String contents = intent.getStringExtra("SCAN_RESULT");
			if (StringUtils.isNotEmpty(contents)) {
				// Rate limit: if less than the coupon's interval times CHECKIN_INTERVAL has passed
				// since the last check-in, the scan is refused and the wait is shown using
				// CHECKIN_INTERVAL_IN_HOURS.
				if (System.currentTimeMillis() - coupon.getLastCheckinTime() < 
					coupon.getCheckinInterval() * CHECKIN_INTERVAL) {
					String checkinIntervalFormat = getResources().getString(R.string.checkin_interval);
					ViewUtils.showDialog(this, 
								String.format(checkinIntervalFormat, coupon.getCheckinInterval() * CHECKIN_INTERVAL_IN_HOURS));
				} else {
					// A result of 1 means this scan unlocked the coupon, 0 means it counted but
					// more are needed, and -1 (code mismatch) shows nothing.
					int checkinResult = increaseQrCheckin(contents);
					if (checkinResult == 1) {
						ViewUtils.showDialog(this, R.string.have_unlocked_coupon);
						updateRedeemButton();
					} else if (checkinResult == 0) {
						ViewUtils.showDialog(this, R.string.checking_more);
					}
				}
			}
		}
	}
	
	/**
	 * Only the positive button marks the coupon redeemed and reveals the real description and the
	 * redeemed label. This method stores and sends nothing, so the redemption lives in wasRedeemed
	 * and the result intent.
	 */
	private void redeem() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
        View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.common_dialog_layout);
        alertBuilder.setView(view);
        alertBuilder.setMessage(R.string.redeem_coupon);
        final AlertDialog dialog = alertBuilder.create();
        
        dialog.setButton(DialogInterface.BUTTON_POSITIVE, 
        				 this.getResources().getString(R.string.yes), 
        				 new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				wasRedeemed = true;
				
				description.setText(infoItem.getDescription());
				findViewById(R.id.redeem_textview).setVisibility(View.VISIBLE);
				
				ViewUtils.showDialog(CouponDetailActivity.this, R.string.successfull_coupon_redeem);
			}
		});
        dialog.setButton(DialogInterface.BUTTON_NEGATIVE, 
        				 this.getResources().getString(R.string.no), 
        				 new DialogInterface.OnClickListener() {
			
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		});
		dialog.show();
	}
	
	@Override
	protected void onStart() {
		super.onStart();
		if (locManager != null) {
			// Both providers report to the same listener with zero minimum time and distance, so
			// every fix updates currentLocation. Registration happens here and is undone in
			// onStop.
			locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 0, 0, getGpsLocationListener());
			locManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, getNetworkLocationListener());		
		}
	}
	
	@Override
	protected void onStop() {
		super.onStop();
		removeLocationListener();
	}
	
	/////////////////////////////////////////////////////////////////
	///// LOCATION AWARENESS PART
	/////////////////////////////////////////////////////////////////
	private void initCheckinLocations() {
		// Entries missing a coordinate are dropped, and each kept entry is mutated to carry the
		// coupon title.
		List<CouponsLocation> couponLocations = coupon.getLocations();
		if (couponLocations != null) {
			for(CouponsLocation item : couponLocations) {
				if (!StringUtils.checkTextFieldsOnEmpty(item.getLatitude(), item.getLongitude())) {
					item.setCouponName(coupon.getTitle());
					checkinLocations.add(item);
				}
			}
		}
	}
	
	private void initLocationManagerAndData() {
		locManager = (LocationManager) getSystemService(Context.LOCATION_SERVICE);
		checkGpsEnabling();
	}
	
	private void removeLocationListener() {
		if (locManager != null) {
			locManager.removeUpdates(getGpsLocationListener());
			locManager.removeUpdates(getNetworkLocationListener());
		}
	}
	
	/**
	 * Only warns: the dialog offers the system location settings, and the activity goes on without
	 * waiting for the setting to change.
	 */
	private void checkGpsEnabling() {
		boolean isGPSEnabled = locManager.isProviderEnabled(LocationManager.GPS_PROVIDER);
		if (!isGPSEnabled) {
			buildAlertMessageNoGps();
		} 
	}
	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_disabled_info)
				.setCancelable(false)
				.setPositiveButton(R.string.yes,
						new DialogInterface.OnClickListener() {
							public void onClick(final DialogInterface dialog,
									final int id) {
								Intent intent = new Intent("android.settings.LOCATION_SOURCE_SETTINGS");
								intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
								// onActivityResult only acts on the scanner code, so returning
								// from settings with request code 0 changes nothing here.
								startActivityForResult(intent, 0);
							}
						}).setNegativeButton(R.string.no,
						new DialogInterface.OnClickListener() {

							public void onClick(final DialogInterface dialog,
									final int id) {
								dialog.cancel();
							}
						});
		final AlertDialog alert = builder.create();
		alert.show();
	}
	
	/**
	 * Both getters share one lazily created field, so GPS and network updates reach the same
	 * object, and removeLocationListener detaches that one object twice.
	 */
	private LocationListener getGpsLocationListener() {
		if (locListener == null) {
			locListener = new MyLocationListener();
		}
		return locListener;
	}
	
	private LocationListener getNetworkLocationListener() {
		if (locListener == null) {
			locListener = new MyLocationListener();
		}
		return locListener;
	}
	
	/////////////////////////////////////////////////////
	///QR code purpose
	/////////////////////////////////////////////////////
	private void startScanning() {
		Intent intent = new Intent(getApplicationContext(), CaptureActivity.class);
		// This request code is the one onActivityResult checks to route the scan back.
		startActivityForResult(intent, R.id.scan_activity_code);
	}
	
	private int increaseQrCheckin(String code) {
		boolean checkinWasChanged = false;
		boolean couponUnlocked = false;
		
		// Only a scan equal to the coupon's code counts, and the count never goes below zero. With
		// a target of 2, one matching scan leaves 1 and returns 0; a later matching scan leaves 0
		// and returns 1.
		if (code.equals(coupon.getCode()) && checkinCount > 0) {
			checkinCount--;
			if (checkinCount == 0) {
				couponUnlocked = true;
			}
			coupon.setCheckinTarget(checkinCount);
			coupon.setLastCheckinTime(System.currentTimeMillis());
			checkinWasChanged = true;

			//store to local storage
			storeCoupon(coupon);
		}
		
		if (checkinWasChanged) {
			// Records the time of the last QR check-in in QrCouponsView's static field.
			QrCouponsView.lastQrChecking = System.currentTimeMillis();
		}
		
		return couponUnlocked ? 1 : (checkinWasChanged ?  0 : -1);
	}
	
	
	
	/////////////////////////////////////////////////////
	///GPS purpose
	/////////////////////////////////////////////////////
	private void gpsCheckin() {
		// A fix from the listener is needed first; after that, the same interval rule as QR scans
		// applies.
		if (currentLocation == null) {
			ViewUtils.showDialog(this, R.string.location_absent);
		} else if (System.currentTimeMillis() - coupon.getLastCheckinTime() < 
				coupon.getCheckinInterval() * CHECKIN_INTERVAL) {
			
			String checkinIntervalFormat = getResources().getString(R.string.checkin_interval);
			ViewUtils.showDialog(this, String.format(checkinIntervalFormat, 
						coupon.getCheckinInterval() * CHECKIN_INTERVAL_IN_HOURS));
		} else {
		
			int checkinResult = increaseGpsCheckin();
			if (checkinResult > 0) { 
				ViewUtils.showDialog(this, R.string.have_unlocked_coupon);
				updateRedeemButton();
	
			} else if (checkinResult == 0) {
				ViewUtils.showDialog(this, R.string.checking_more);
			} else if (checkinResult == -1) {
				// On failure, the dialog's runnable opens the map screen with three index-aligned
				// lists of latitudes, longitudes and names. The user's position comes first when
				// known, then each valid coupon location.
				ViewUtils.showDialog(this, this.getString(R.string.checking_unsuccess), new Runnable() {
					
					@Override
					public void run() {
						ArrayList<String> longitudes = new ArrayList<String>();
						ArrayList<String> latitudes = new ArrayList<String>();
						ArrayList<String> locationsName = new ArrayList<String>();
						
						Intent showLocations = new Intent(getApplicationContext(), LocationView.class);
						
						//add current location
						if (currentLocation != null) {
							showLocations.putExtra("has_user_location", true);
							longitudes.add("" + currentLocation.getLongitude());
							latitudes.add("" + currentLocation.getLatitude());
							locationsName.add(getString(R.string.your_location));
						}
						
						for (CouponsLocation item : checkinLocations) {
							longitudes.add("" + item.getLongitude());
							latitudes.add("" + item.getLatitude());
							locationsName.add(item.getCouponName());
						}
						
						if (longitudes.size() > 0) {
			                showLocations.putStringArrayListExtra("latitudes", latitudes);
			                showLocations.putStringArrayListExtra("longitudes", longitudes);
			                showLocations.putStringArrayListExtra("ocations_name", locationsName);
			          
							startActivity(showLocations);
						}
					}
				});
			}
		}
	}
	
	/**
	 * Walks the coupon's own location list and stops at the first valid point closer than
	 * FEET_DISTANCE / METER_TO_FEET. That threshold is compared against Location.distanceTo, which
	 * returns meters.
	 */
	private int increaseGpsCheckin() {
		boolean checkinWasChanged = false;
		boolean couponUnlocked = false;
		
		List<CouponsLocation> couponLocations = coupon.getLocations();
		if (couponLocations != null) {
			for(CouponsLocation item : couponLocations) {
				if (!StringUtils.checkTextFieldsOnEmpty(item.getLatitude(), item.getLongitude())) {
					Location locItem = new Location("");
					// A parse failure is only printed, and the distance comparison still runs on
					// this point.
					try {
						locItem.setLatitude(Double.parseDouble(item.getLatitude()));
						locItem.setLongitude(Double.parseDouble(item.getLongitude()));
					} catch (Exception e) {
						e.printStackTrace();
					}
					if (currentLocation.distanceTo(locItem) < FEET_DISTANCE / METER_TO_FEET) {
						if (checkinCount > 0) {
							checkinCount--;
							if (checkinCount == 0) {
								couponUnlocked = true;
							}
							
							coupon.setCheckinTarget(checkinCount);
							coupon.setLastCheckinTime(System.currentTimeMillis());
							checkinWasChanged = true;
							
							storeCoupon(coupon);
						}
						// The loop breaks on the first nearby point even when the count is already
						// zero, so a tap counts at most one check-in.
						break;
					}
				}
			}
		}
		
		if (checkinWasChanged) {
			// On success, stamps CouponActivity's static field with the time of the last GPS
			// check-in.
			CouponActivity.lastGpsChecking = System.currentTimeMillis();
		}
		
		// Uses the same encoding as increaseQrCheckin. Here -1 covers both having no point in
		// range and a nearby point when the count is already zero.
		return couponUnlocked ? 1 : (checkinWasChanged ?  0 : -1);
	}
	
	/**
	 * Wraps the single coupon in a list because addCoupons takes a list; this persists the changed
	 * target and last check-in time.
	 */
	private void storeCoupon(CouponItem coupon) {
		List<CouponItem> dataToStore = new ArrayList<CouponItem>();
		dataToStore.add(coupon);
		StorageKeeper.instance().addCoupons(dataToStore);
	}
	
	/**
	 * Private class to get location
	 *
	 */
	private class MyLocationListener implements LocationListener {
		@Override
		public void onLocationChanged(Location location) {
			updateLocationData(location);
		}

		@Override
		public void onProviderDisabled(String provider) { }

		@Override
		public void onProviderEnabled(String provider) { }

		@Override
		public void onStatusChanged(String provider, int status,
				Bundle extras) { }

	}
	
	/**
	 * Non-null fixes replace currentLocation. The loop then keeps the smallest distance to the
	 * check-in points, with 0 meaning none seen yet; for distances of 120 and 45 it ends at 45.
	 */
	private void updateLocationData(Location location) {
		if (location != null) {
			currentLocation = location;
			System.out.println("!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!!! found location data!!!");
		}
		
		float distance = 0;
		for (CouponsLocation checkin : checkinLocations) {
			Location locItem = new Location("");
			try {
				locItem.setLatitude(Double.parseDouble(checkin.getLatitude()));
				locItem.setLongitude(Double.parseDouble(checkin.getLongitude()));
			} catch (Exception e) {
				e.printStackTrace();
			}
			float currentDistance = location.distanceTo(locItem);
			if (currentDistance < distance || distance == 0) {
				distance = currentDistance;
			}
		}
	}
}
