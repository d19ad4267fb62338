/*
 * An ItemizedOverlay backed by its own list of wrapped items; each item is an OverlayItem that
 * also carries a point-of-interest record, which may be null. Items are added through
 * createNewOverlay, and populate runs after every change so the base class reads size and
 * createItem again. Taps go to the TapHandler given at construction and are reported as handled.
 */
package com.prisalor.layout.views.map;

import android.content.Context;
import android.graphics.drawable.Drawable;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.ItemizedOverlay;
import com.google.android.maps.OverlayItem;
import com.prisalor.model.AroundUsItem;

import java.util.ArrayList;
import java.util.List;

/**
 * Map markers, each carrying the point of interest it shows; a tap on a marker goes to the TapHandler.
 */
public class SitesOverlay extends ItemizedOverlay<SitesOverlay.WrappedOverlayItem> {

	public interface TapHandler {
		void overlayItemTapped(WrappedOverlayItem item);
	}

	public static class WrappedOverlayItem extends OverlayItem {
		/**
		 * May be null; LocationView passes null for every marker.
		 */
		private final AroundUsItem.PoiItem poiInfo;

		public WrappedOverlayItem(GeoPoint point, String title, String snippet, AroundUsItem.PoiItem poiInfo) {
			super(point, title, snippet);
			this.poiInfo = poiInfo;
		}

		public AroundUsItem.PoiItem getPoiInfo() {
			return poiInfo;
		}
	}

	private final List<WrappedOverlayItem> items = new ArrayList<WrappedOverlayItem>();
	private final TapHandler tapHandler;

	public SitesOverlay(Context context, Drawable marker, TapHandler tapHandler) {
		super(marker);
		this.tapHandler = tapHandler;
		// Populating while the list is still empty gives the base class an item count of zero
		// before any marker is added.
		populate();
	}

	public void createNewOverlay(GeoPoint point, String title, String snippet, AroundUsItem.PoiItem poiItem) {
		items.add(new WrappedOverlayItem(point, title, snippet, poiItem));
		populate();
	}

	@Override
	protected WrappedOverlayItem createItem(int i) {
		return items.get(i);
	}

	@Override
	public int size() {
		return items.size();
	}

	@Override
	protected boolean onTap(int index) {
		tapHandler.overlayItemTapped(items.get(index));
		// Returning true marks the tap as consumed.
		return true;
	}
}
