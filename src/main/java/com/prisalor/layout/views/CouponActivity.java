/*
 * Shows the coupon list for the current app code and lets the user check in at coupon locations by
 * GPS. Coupons come from the cache or an HTTP request, are merged with stored check-in progress by
 * StorageKeeper, and are shown through CouponAdapter. A GPS listener, registered in onStart and
 * removed in onStop, keeps currentLocation and the distance text up to date. A check-in compares
 * that location with each coupon's places, counts down the coupon's check-in target, and stores
 * the result. A redemption reported back by CouponDetailActivity resets the target.
 */
package com.prisalor.layout.views;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.AsyncCallback;
import com.prisalor.layout.R;
import com.prisalor.layout.adapters.CouponAdapter;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.model.CouponItem;
import com.prisalor.storage.StorageKeeper;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class CouponActivity extends CommonListView<CouponItem> {

	private LocationManager locManager;
	private LocationListener locListener;
	/**
	 * Static, so it is shared by every instance; it holds the last stored check-in time seen while
	 * merging stored data, or the time of the latest successful check-in.
	 */
	public static long  lastGpsChecking;
	
	/**
	 * Coupon places that passed the coordinate check, each labelled with its coupon title; used
	 * for the nearest-distance text and the map of places.
	 */
	private List<CouponItem.CouponsLocation> checkinLocations = new ArrayList<CouponItem.CouponsLocation>();
	
	private TextView locationTextView;
	private Button checkinButton;
	/**
	 * Set only by location updates; stays null until the first GPS fix, which the check-in button
	 * tests before calling increaseCheckin.
	 */
	private Location currentLocation;

    @Override
    protected int getLayoutId() {
        return R.layout.coupons_layout;
    }

    @Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Runs before initViews, so the no-GPS dialog can appear while the list is still being set
		// up.
		initLocationManagerAndData();
		initViews();
		initListeners();
	}

    @Override
	protected void initViews() {
		super.initViews();

		locationTextView = (TextView) findViewById(R.id.checkin_location_text);
		checkinButton = (Button) findViewById(R.id.checkin_button);
		setButtonStyle(checkinButton);
	}

	private void initListeners() {
		checkinButton.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (currentLocation == null) {
					ViewUtils.showDialog(CouponActivity.this,
                            R.string.location_absent);
				} else {
					// Result codes: positive means a coupon reached its target, 0 means a check-in
					// was counted, -1 means no coupon place was close enough, and -2 means a
					// nearby coupon was checked too soon. That last case gets no dialog here
					// because increaseCheckin already showed one.
					int checkinResult = increaseCheckin();
					if(checkinResult > 0) {
						ViewUtils.showDialog(CouponActivity.this, R.string.have_unlocked_coupon);
					} else if (checkinResult == 0) {
						ViewUtils.showDialog(CouponActivity.this, R.string.checking_more);
					} else if (checkinResult == -1) {
						ViewUtils.showDialog(CouponActivity.this, getString(R.string.checking_unsuccess), new Runnable() {
							public void run() {
								// Builds three parallel lists, one entry per point, so index i of
								// each list describes the same place.
								ArrayList<String> longitudes = new ArrayList<String>();
								ArrayList<String> latitudes = new ArrayList<String>();
								ArrayList<String> locationsName = new ArrayList<String>();
								
								final Intent showLocations = new Intent(getApplicationContext(), LocationView.class);
								// When the user's position is known it goes first, so the map
								// shows it before the coupon places.
								if (currentLocation != null) {
									showLocations.putExtra("has_user_location", true);
									longitudes.add(currentLocation.getLongitude() + "");
									latitudes.add(currentLocation.getLatitude() + "");
									locationsName.add(getString(R.string.your_location));
								}
								for (CouponItem.CouponsLocation checkin : checkinLocations) {
									longitudes.add(checkin.getLongitude() + "");
									latitudes.add(checkin.getLatitude() + "");
									locationsName.add(checkin.getCouponName());
								}
								// The map opens only when at least one point exists.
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
		});
	}

	@Override
	protected void loadData() {
		final AsyncCallback<String> asyncCallback = new AsyncCallback<String>() {
			@Override
			public void onResult(final String response) {
				// Network path: parse, cache for later visits, then build the list and hide the
				// progress bar.
				items = JsonParserUtils.parseCoupons(response);
				cacher().setCouponsList(items);
				initCheckinLocations();
				plugListView(true);
				stopProgressBar();
			}
		};

		// A cached list skips the request, so no progress bar is shown on that path.
		if (cacher().getCouponsList() == null) {
			showProgressBar();
			AppHttpUtils.executeGetRequest(
					"http://www.prisalor.com/iphone/coupons.php?app_code="
							+ cacher().getAppCode(), asyncCallback);
		} else {
			items = cacher().getCouponsList();
			initCheckinLocations();
			plugListView(true);
		}
	}
	
	private void initCheckinLocations() {
		for (CouponItem item : items) {
			List<CouponItem.CouponsLocation> couponLocations = item.getLocations();
			if (couponLocations != null) {
				for (CouponItem.CouponsLocation couponLocation : couponLocations) {
					String lat = couponLocation.getLatitude();
					String lon = couponLocation.getLongitude();
					// Keeps only places whose latitude and longitude pass the empty check, and
					// labels each with its coupon's title.
					if (!StringUtils.checkTextFieldsOnEmpty(lat, lon)) {
						couponLocation.setCouponName(item.getTitle());
						checkinLocations.add(couponLocation);
					}
				}
			}
		}
	}

	/**
	 * updateFromDB copies stored check-in target and check-in and redeem times onto each item
	 * before the rows are built. Passing false reuses the in-memory values already changed by a
	 * check-in or a redemption.
	 */
	private void plugListView(final boolean updateFromDB) {
		if (items.isEmpty()) {
			return;
		}
		// A single real coupon skips the list: its detail screen opens and this activity finishes.
		if (items.size() == 1 && isCorrectItem(items.get(0))) {
			startCouponDetailActivity(items.get(0));
			CouponActivity.this.finish();
			return;
		}

		List<CouponItem> sectionList = new LinkedList<CouponItem>();
		String title = "";
		for (CouponItem item : items) {
			
			if (updateFromDB) {
				CouponItem couponData = StorageKeeper.instance().getCouponData(item.getId());
				if (couponData != null) {
					item.setCheckinTarget(couponData.getCheckinTarget());
					// A stored time of 0 or less leaves the item's time alone; otherwise it also
					// becomes lastGpsChecking, so the last such item in list order wins.
					if (couponData.getLastCheckinTime() > 0) {
						lastGpsChecking = couponData.getLastCheckinTime();
						item.setLastCheckinTime(couponData.getLastCheckinTime());
					}
					item.setLastRedeemedTime(couponData.getLastRedeemedTime());
				}
			}
			// Overwritten on every pass, so after the loop title holds only the last item's title.
			title = item.getTitle();

            final CouponItem wrappedItem = getWrappedItem(item, sectionList);
			sectionList.add(wrappedItem);
		}
		CouponAdapter couponAdapter = new CouponAdapter(getApplicationContext(), sectionList, R.layout.coupon_row);
		listView.setAdapter(couponAdapter);
		// Row clicks are enabled unless the last item is the "No coupons" placeholder.
		if (!title.equalsIgnoreCase("No coupons")) {
			initListViewListener();
		}

	}

	private boolean isCorrectItem(CouponItem item) {
		return item != null && !item.getTitle().equalsIgnoreCase("No coupons");
	}
	
	@Override
	protected void onListItemClick(final AdapterView<?> parent, final View view,
                                   final int position, final long id) {
		// The item is read from the adapter, not from items, because the adapter's list holds the
		// wrapped items built in plugListView.
		CouponItem item = (CouponItem) parent.getAdapter().getItem(position);
		if (item != null) {
			startCouponDetailActivity(item);
		}
	}

	private void startCouponDetailActivity(CouponItem item) {
		final Intent intent = new Intent(getApplicationContext(), CouponDetailActivity.class);
		if (item != null) {
			// The coupon object goes through a static setter; the intent carries only its id and
			// the tab details.
			CouponDetailActivity.setCoupon(item);
			intent.putExtra("COUPONID", item.getId());
			intent.putExtra("TAB_UNIQUE_ID", getTabId());
			intent.putExtra("TAB_LABEL", getIntent().getStringExtra("TAB_LABEL"));
			// Request code 1; onActivityResult checks only the result code and extras, not this
			// code.
			startActivityForResult(intent,1);
		}
	}

	@Override
	protected void onStart() {
		super.onStart();

		// GPS updates at most every 60000 ms with no minimum distance. The lazily created listener
		// is the same object that onStop removes.
		locManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 60000, 0, getLocationListener());
	}

	@Override
	protected void onStop() {
		super.onStop();

		removeLocationListener();
	}

	private void initLocationManagerAndData() {
		locManager = (LocationManager) CouponActivity.this
				.getSystemService(Context.LOCATION_SERVICE);

		checkGpsEnabling();
	}

	private void checkGpsEnabling() {
		final boolean isGPSEnabled = locManager
				.isProviderEnabled(LocationManager.GPS_PROVIDER);

		if (!isGPSEnabled) {
			// The dialog offers to open the system location settings, or to dismiss.
			buildAlertMessageNoGps();
		}
	}

	private void buildAlertMessageNoGps() {
		final AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage(R.string.gps_disabled_info).setCancelable(false)
				.setPositiveButton(R.string.yes,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {

                                        final Intent intent = new Intent(
                                                "android.settings.LOCATION_SOURCE_SETTINGS");
                                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivityForResult(intent, 0);
                                    }
                                })
				.setNegativeButton(R.string.no,
                                new DialogInterface.OnClickListener() {
                                    public void onClick(
                                            final DialogInterface dialog,
                                            final int id) {
                                        dialog.cancel();
                                    }
                                });
		final AlertDialog alert = builder.create();
		alert.show();
	}

	private LocationListener getLocationListener() {
		// A single listener instance is created once and reused, so requestLocationUpdates and
		// removeUpdates refer to the same object.
		if (locListener == null) {
			locListener = new MyLocationListener();
		}

		return locListener;
	}

	private class MyLocationListener implements LocationListener {

		public void onLocationChanged(final Location location) {
			updateLocationData(location);
		}

		public void onProviderDisabled(final String provider) {
		}

		public void onProviderEnabled(final String provider) {
		}

		public void onStatusChanged(String provider, int status, Bundle extras) {
		}

	};

	private void updateLocationData(Location location) {

        if (location != null) {
            currentLocation = location;
        }
		
		// -1 is a sentinel meaning no distance yet; the loop keeps the smallest one. For example,
		// places at 500 m and 200 m leave 200.
		float distance = -1;
		
		for (CouponItem.CouponsLocation checkin : checkinLocations) {
			Location locItem = new Location("");
			try {
				locItem.setLatitude(Double.parseDouble(checkin.getLatitude()));
				locItem.setLongitude(Double.parseDouble(checkin.getLongitude()));
			} catch (Exception  e) {
				e.printStackTrace();
			}
			float currentDistance = location.distanceTo(locItem);
			if (currentDistance < distance || distance < 0)
				distance = currentDistance;
		}
		// With no place known there is no distance to tell.
		if (distance < 0) {
			return;
		}
		// Meters become feet. Above one mile the value is divided by ONE_MILE_IN_FEET and shown in
		// miles, otherwise it is shown in feet.
		float feetsDistance = distance * METER_TO_FEET;
		if (feetsDistance > ONE_MILE_IN_FEET) {
			String format = getResources().getString(R.string.n_miles_from_location);
			feetsDistance /= ONE_MILE_IN_FEET;
			locationTextView.setText(String.format(format, feetsDistance));
		} else {
			String format = getResources().getString(R.string.n_feet_from_location);
			locationTextView.setText(String.format(format, feetsDistance));
		}
	}
	
	private int increaseCheckin() {
		// Starts at -1, meaning no nearby place. It becomes -2 if a nearby coupon is still in its
		// interval, and 1 when some target reaches zero. After a change, any negative value
		// becomes 0.
		int unlockedCoupon = -1;
		boolean checkinCouponWasChanged = false;
		for (CouponItem item : items) {
			if (item == null || item.getLocations() == null) {
				continue;
			}
			List<CouponItem.CouponsLocation> couponLocations = item.getLocations();
			for (CouponItem.CouponsLocation couponLocation : couponLocations) {
				String lat = couponLocation.getLatitude();
				String lon = couponLocation.getLongitude();
				if (!StringUtils.checkTextFieldsOnEmpty(lat, lon)) {
					Location locItem = new Location("");
					try {
						locItem.setLatitude(Double.parseDouble(couponLocation.getLatitude()));
						locItem.setLongitude(Double.parseDouble(couponLocation.getLongitude()));
					} catch (Exception  e) {
						e.printStackTrace();
					}
					float currentDistance = currentLocation.distanceTo(locItem);
					// FEET_DISTANCE is in feet, so dividing by METER_TO_FEET gives meters to
					// compare with distanceTo.
					if (currentDistance < FEET_DISTANCE / METER_TO_FEET) {
						long now = System.currentTimeMillis();
						// The wait is CHECKIN_INTERVAL times the coupon's own interval, measured
						// from its last check-in.
						if ((now - item.getLastCheckinTime()) < (CHECKIN_INTERVAL * item.getCheckinInterval())) {
							String checkinIntervalFormat = getResources().getString(R.string.checkin_interval);
							ViewUtils.showDialog(CouponActivity.this, String.format(checkinIntervalFormat, item.getCheckinInterval() * CHECKIN_INTERVAL_IN_HOURS));
							// Setting -2 only when still negative keeps a 1 from an earlier
							// coupon.
							if (unlockedCoupon < 0) {
								unlockedCoupon = -2;
							}
						} else {
							int checkinTarget = item.getCheckinTarget();
							// Example: a target of 3 drops to 2 and returns 0 at the end; a target
							// of 1 drops to 0 and returns 1. A target already at 0 is left
							// unchanged.
							if (checkinTarget > 0) {
								checkinTarget--;
								if (checkinTarget == 0) {
									unlockedCoupon = 1;
								}
								item.setCheckinTarget(checkinTarget);
								item.setLastCheckinTime(System.currentTimeMillis());
								checkinCouponWasChanged = true;
								storeCoupon(item);
							}
							// Leaves only this coupon's inner loop after a counted check-in, so
							// one coupon counts at most once per press; other coupons are still
							// checked.
							break;
						}
					}
				}
			}
		}
		if (checkinCouponWasChanged) {
			lastGpsChecking = System.currentTimeMillis();
			// Rebuilds rows from memory so the new targets show without reading storage again.
			plugListView(false);
			if (unlockedCoupon < 0) {
				unlockedCoupon = 0;
			}
		}
		return unlockedCoupon;
	}

	private void removeLocationListener() {
		if (locManager != null) {
			locManager.removeUpdates(getLocationListener());
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a COUPON_ITEM_SELECTED result with extras is handled; anything else, such as the
		// return from the settings screen, is ignored.
		if (COUPON_ITEM_SELECTED == resultCode && data != null && data.getExtras() != null) {
			boolean redeemed = data.getExtras().getBoolean("was_redeemed");
			String couponId = data.getExtras().getString("COUPONID");
			if (redeemed) {
				for (CouponItem item : items) {
					if (item == null) {
						continue;
					}
					if (item.getId().equals(couponId)) {
						// A redeemed coupon gets its full check-in target back and is stored. A
						// coupon that is not reusable is then disabled before the list is rebuilt.
						item.setCheckinTarget(item.getCheckinTargetMax());
						storeCoupon(item);
						if (!item.isReusable()) {
							item.setEnabled(false);
						}
						plugListView(false);
						return;
					}
				}
			}
		}
		
	}

	@SuppressWarnings("unused")
	private void showLocationAbsentDialog() {
		final AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		final View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.common_dialog_layout);
		alertBuilder.setView(view);
		alertBuilder.setMessage(R.string.location_absent);
	    final AlertDialog dialog = alertBuilder.create();
	    dialog.setButton(getResources().getString(R.string.yes), new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {}
		});
	    dialog.show();
	}
	
	private void storeCoupon(CouponItem item) {
		// addCoupons takes a list, so the single coupon is wrapped in a one-element list.
		final List<CouponItem> dataToStore = new ArrayList<CouponItem>();
		dataToStore.add(item);
		StorageKeeper.instance().addCoupons(dataToStore);
	}
}
