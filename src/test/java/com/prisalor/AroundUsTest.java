/*
 * Drives the Around Us map tab and the coupons' check-in places map against the in-process server.
 * Each test opens a tab through the base class helpers, polls until requests on worker threads
 * have filled the map, then presses buttons or taps markers and checks the map's overlays and the
 * intents started. point builds expected positions as integer microdegrees, the form GeoPoint
 * compares in, and markers also asserts that a colour press left exactly one overlay on the map.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.view.View;
import android.widget.ListView;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.prisalor.layout.R;
import com.prisalor.layout.views.WebActivity;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.layout.views.map.SitesOverlay;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.Callable;

/** Around us: markers per colour group, the pin dialog's actions; and the coupons' check-in places map. */
public class AroundUsTest extends AppTestCase {

    @Test
    public void colourButtonsShowTheirGroupAndPinDialogOpensInfoAndPlace() throws Exception {
        // openTab reaches Around Us through the More tab when the tab bar does not show it.
        Activity aroundUs = openTab(startApp(), "Around Us");
        final MapView map = (MapView) aroundUs.findViewById(R.id.around_us_mapview);
        // The overlay list stays empty until the sites request returns, so it is checked before
        // get(0); three markers means the first group has loaded.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return !map.getOverlays().isEmpty() && ((SitesOverlay) map.getOverlays().get(0)).size() == 3;
            }
        });
        // The test expects the purple button hidden and the green one shown for the sample data.
        assertEquals(View.INVISIBLE, aroundUs.findViewById(R.id.around_us_purple_button).getVisibility());
        assertEquals(View.VISIBLE, aroundUs.findViewById(R.id.around_us_green_button).getVisibility());

        // Each colour press replaces the overlay with one holding only that group: red has one
        // marker and green has two.
        aroundUs.findViewById(R.id.around_us_red_button).performClick();
        assertEquals("Harbour car park", markers(map).getItem(0).getTitle());
        assertEquals(1, markers(map).size());
        aroundUs.findViewById(R.id.around_us_green_button).performClick();
        SitesOverlay green = markers(map);
        assertEquals(2, green.size());
        assertEquals("Market Square", green.getItem(1).getTitle());
        // The test expects the green press to move the map centre to this point.
        assertEquals(point(51.0612, -1.3131), map.getMapCenter());

        // Tapping a marker's point opens its pin dialog; More info starts WebActivity with the
        // marker's HTML in the WEB_DATA extra.
        green.onTap(green.getItem(1).getPoint(), map);
        ShadowDialog.getLatestDialog().findViewById(R.id.more_info_button).performClick();
        Intent info = nextStarted();
        assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("<p>Our shop on the square.</p>", info.getStringExtra("WEB_DATA"));

        // The pin location button starts a geo: URI that carries the marker's coordinates both as
        // position and as query.
        green.onTap(green.getItem(0).getPoint(), map);
        ShadowDialog.getLatestDialog().findViewById(R.id.pin_location_button).performClick();
        assertEquals("geo:50.7989,-1.0912?q=50.7989,-1.0912", nextStarted().getDataString());
    }

    @Test
    public void failedCheckinShowsUserAndCouponPlacesOnTheMap() throws Exception {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.LOCATION_SERVICE);
        // GPS is enabled before Coupons opens, so the check-in below runs on the fix simulated
        // here.
        shadowOf(locations).setProviderEnabled(LocationManager.GPS_PROVIDER, true);
        Activity coupons = openTab(startApp(), "Coupons");
        ListView list = ListScreensTest.list(coupons);
        // A fix at 50.0, -2.0 is far from every coupon place in the data, so the check-in fails
        // and its dialog offers the places map.
        Location far = new Location(LocationManager.GPS_PROVIDER);
        far.setLatitude(50.0);
        far.setLongitude(-2.0);
        shadowOf(locations).simulateLocation(far);
        // Idling the main looper delivers the simulated fix to the screen's listener.
        shadowOf(android.os.Looper.getMainLooper()).idle();

        coupons.findViewById(R.id.checkin_button).performClick();
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted();
        assertEquals(LocationView.class.getName(), intent.getComponent().getClassName());
        Activity placesMap = open(intent);

        MapView map = (MapView) placesMap.findViewById(R.id.mapview);
        // The places map holds two overlays: the user's position first, then the three coupon
        // places.
        assertEquals(2, map.getOverlays().size());
        SitesOverlay user = (SitesOverlay) map.getOverlays().get(0);
        SitesOverlay places = (SitesOverlay) map.getOverlays().get(1);
        assertEquals(1, user.size());
        assertEquals("Your location", user.getItem(0).getTitle());
        assertEquals(point(50.0, -2.0), user.getItem(0).getPoint());
        assertEquals(3, places.size());
        assertEquals("Free coffee", places.getItem(0).getTitle());
        assertEquals("Half-price dessert", places.getItem(2).getTitle());
        GeoPoint north = point(51.0612, -1.0912);
        // The expected centre is the midpoint in microdegrees of the user's fix (50000000,
        // -2000000) and the point at 51.0612, -1.0912, about (50530600, -1545600); integer
        // division truncates toward zero.
        assertEquals(new GeoPoint((50000000 + north.getLatitudeE6()) / 2, (-2000000 + north.getLongitudeE6()) / 2),
                map.getMapCenter());
    }

    private static GeoPoint point(double latitude, double longitude) {
        // The cast truncates toward zero, e.g. -1.3131 gives about -1313100, so expected points
        // are built exactly as the assertions read them.
        return new GeoPoint((int) (latitude * 1E6), (int) (longitude * 1E6));
    }

    private static SitesOverlay markers(MapView map) {
        // Fails when the map holds any number of overlays other than one, which catches a press
        // that adds an overlay instead of replacing it.
        assertEquals(1, map.getOverlays().size());
        return (SitesOverlay) map.getOverlays().get(0);
    }
}
