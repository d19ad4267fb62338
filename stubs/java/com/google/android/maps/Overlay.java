/* Plain stand-in of the Google Maps v1 add-on's Overlay (com.google.android.maps); it draws no map. */
package com.google.android.maps;

public abstract class Overlay {
    /** A tap on the map at the given point; true when the overlay handled it. */
    public boolean onTap(GeoPoint point, MapView mapView) {
        return false;
    }
}
