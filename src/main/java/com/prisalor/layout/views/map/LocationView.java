/*
 * Puts markers on a map for the places given in three parallel string list extras, then centres
 * and zooms the map to the bounding box of all the points. With has_user_location the first point
 * goes to a second overlay drawn with its own marker; otherwise a single overlay holds every
 * point. A tap on any marker shows that place's name in a short toast.
 */
package com.prisalor.layout.views.map;

import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.Window;
import android.widget.Toast;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapActivity;
import com.google.android.maps.MapView;
import com.prisalor.layout.R;

import java.util.List;

/**
 * Map of the places given in the "latitudes", "longitudes" and "ocations_name" extras, centred on them.
 * With "has_user_location" the first place is the user's own, shown with its own marker. A tap on a
 * marker shows its name.
 */
public class LocationView extends MapActivity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.location_layout);

		MapView map = (MapView) findViewById(R.id.mapview);
		// The three lists are read by the same index, so the longitude and name lists need at
		// least as many entries as the latitude list.
		List<String> latitudes = getIntent().getStringArrayListExtra("latitudes");
		List<String> longitudes = getIntent().getStringArrayListExtra("longitudes");
		List<String> names = getIntent().getStringArrayListExtra("ocations_name");

		SitesOverlay.TapHandler tapHandler = new SitesOverlay.TapHandler() {
			public void overlayItemTapped(SitesOverlay.WrappedOverlayItem item) {
				Toast.makeText(LocationView.this, item.getTitle(), Toast.LENGTH_SHORT).show();
			}
		};
		SitesOverlay places = new SitesOverlay(this, marker(R.drawable.bubble), tapHandler);
		// Making user refer to the places overlay means the loop can send the first point to user
		// in either case.
		SitesOverlay user = places;
		if (getIntent().getBooleanExtra("has_user_location", false)) {
			user = new SitesOverlay(this, marker(R.drawable.icon_07_map_marker), tapHandler);
			// The user overlay goes into the map's overlay list ahead of the places overlay.
			map.getOverlays().add(user);
		}
		map.getOverlays().add(places);

		int minLat = Integer.MAX_VALUE, maxLat = Integer.MIN_VALUE, minLon = Integer.MAX_VALUE, maxLon = Integer.MIN_VALUE;
		for (int i = 0; i < latitudes.size(); i++) {
			// Degrees are converted to the map's integer micro-degrees; for example, 48.8566
			// becomes 48856600, and the cast drops any further digits.
			GeoPoint point = new GeoPoint((int) (Double.parseDouble(latitudes.get(i)) * 1E6),
					(int) (Double.parseDouble(longitudes.get(i)) * 1E6));
			(i == 0 ? user : places).createNewOverlay(point, names.get(i), names.get(i), null);
			minLat = Math.min(minLat, point.getLatitudeE6());
			maxLat = Math.max(maxLat, point.getLatitudeE6());
			minLon = Math.min(minLon, point.getLongitudeE6());
			maxLon = Math.max(maxLon, point.getLongitudeE6());
		}
		// The centre is the midpoint of the bounding box, and the zoom spans its full height and
		// width; for example, latitudes 48000000 and 49000000 give a centre latitude of 48500000
		// and a span of 1000000.
		map.getController().animateTo(new GeoPoint((minLat + maxLat) / 2, (minLon + maxLon) / 2));
		map.getController().zoomToSpan(maxLat - minLat, maxLon - minLon);
	}

	private Drawable marker(int resId) {
		Drawable marker = getResources().getDrawable(resId);
		// Sets the drawable's bounds to its intrinsic size, which the overlay uses when it draws
		// the marker.
		marker.setBounds(0, 0, marker.getIntrinsicWidth(), marker.getIntrinsicHeight());
		return marker;
	}

	@Override
	protected boolean isRouteDisplayed() {
		return false;
	}
}
