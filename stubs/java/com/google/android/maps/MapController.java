/* Plain stand-in of the Google Maps v1 add-on's MapController (com.google.android.maps): it keeps the centre
   and zoom level of its MapView and draws no map. */
package com.google.android.maps;

public class MapController {
    GeoPoint center;
    int zoom = 1;

    /**
     * Jumps at once; the add-on animates.
     */
    public void animateTo(GeoPoint point) {
        center = point;
    }

    public int setZoom(int zoomLevel) {
        zoom = Math.max(1, Math.min(21, zoomLevel));
        return zoom;
    }

    /** Picks the closest zoom level at which a 256-pixel tile spans the given microdegrees. */
    public void zoomToSpan(int latSpanE6, int lonSpanE6) {
        int level = 21;
        while (level > 1 && (360000000 >> level) < Math.max(latSpanE6, lonSpanE6)) {
            level--;
        }
        zoom = level;
    }
}
