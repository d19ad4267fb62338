/* Plain stand-in of the Google Maps v1 add-on's MapActivity (com.google.android.maps); it draws no map. */
package com.google.android.maps;

import android.app.Activity;

public abstract class MapActivity extends Activity {
    protected abstract boolean isRouteDisplayed();
}
