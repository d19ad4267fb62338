/*
 * Exercises the GPS coupons tab, the coupon detail screen and the QR coupons tab against the
 * server's sample data. Before each test the storage database is deleted and freshProcess
 * re-creates the storage helper and zeroes the static check times; tests call freshProcess again
 * mid-test to act out a restart over the same database. Places come from simulated fixes through
 * moveTo, check-ins go through checkin, which returns the latest dialog's message, and
 * anHourPasses rewinds the cached coupons' check-in times rather than moving a clock.
 */
package com.prisalor;

import static com.prisalor.ListScreensTest.list;
import static com.prisalor.ListScreensTest.press;
import static com.prisalor.ListScreensTest.rows;
import static com.prisalor.ListScreensTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.View;
import android.widget.ListView;

import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.CouponActivity;
import com.prisalor.layout.views.CouponDetailActivity;
import com.prisalor.layout.views.QrCouponsView;
import com.prisalor.layout.views.map.LocationView;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CouponItem;
import com.prisalor.storage.StorageKeeper;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;

/** The coupons tabs: GPS check-ins, the coupon detail (redeem, share) and QR code check-ins. */
public class CouponsTest extends AppTestCase {

    /**
     * Row text of the coffee coupon; %d is the number of check-ins still needed, 3 on a fresh
     * install and 2 after one check-in.
     */
    private static final String COFFEE = "Free coffee / Check in %d more times to unlock this coupon.";
    /**
     * Elapsed-realtime nanoseconds of the last simulated fix; it starts at 0 in each test's own
     * instance and moveTo adds 61 s each call.
     */
    private long fixTime;

    @Before
    public void freshInstall() {
        // Statics and the database may outlive a test in Robolectric's sandbox.
        RuntimeEnvironment.getApplication().deleteDatabase("storage.db");
        // Both steps are needed: deleting the database clears stored progress, and freshProcess
        // clears the statics that hold the last check times.
        freshProcess();
    }

    @Test
    public void checkinNearACouponPlaceCountsDownKeepsProgressAndUnlocks() throws Exception {
        Activity coupons = openTab(startApp(), "Coupons");
        ListView list = list(coupons);
        // A fresh install starts with coffee needing three check-ins and dessert already unlocked.
        assertEquals(Arrays.asList(String.format(COFFEE, 3), "Half-price dessert / Unlocked"), rows(list));

        // Nothing in the data is near 0, 0, so the check-in is refused and the positive button
        // starts the places map.
        moveTo(coupons, 0, 0);
        assertEquals(coupons.getString(R.string.checking_unsuccess), checkin(coupons));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent map = nextStarted();
        assertEquals(LocationView.class.getName(), map.getComponent().getClassName());
        // The map gets the user's latitude first, then one per coupon place; the two 51.0612
        // entries are different places sharing a latitude.
        assertEquals(Arrays.asList("0.0", "50.7989", "51.0612", "51.0612"), map.getStringArrayListExtra("latitudes"));

        // 50.7989, -1.0912 is a coffee place, so this check-in counts the coupon down from 3 to 2.
        moveTo(coupons, 50.7989, -1.0912);
        assertEquals(coupons.getString(R.string.checking_more), checkin(coupons));
        assertEquals(String.format(COFFEE, 2), rows(list).get(0));
        // Clearing the recorded dialogs lets shown() see only what the next check-in brings up.
        ShadowDialog.reset();
        checkin(coupons);
        // A second check-in straight away is refused with the interval message formatted with 1,
        // and the count stays at 2.
        assertTrue(shown(String.format(coupons.getString(R.string.checkin_interval), 1)));
        assertEquals(String.format(COFFEE, 2), rows(list).get(0));

        // Restart: a new process, an hour later.
        coupons.finish();
        // Finishing the screen and freshProcess keep the database, so the reopened list must still
        // show 2 left.
        freshProcess();
        coupons = openTab(startApp(), "Coupons");
        list = list(coupons);
        assertEquals(String.format(COFFEE, 2), rows(list).get(0));
        // Each hour skipped lets the next check-in through: the place at 51.0612, -1.3131 counts 2
        // down to 1, and checking in there again an hour later reaches 0 and unlocks the coupon.
        anHourPasses();
        moveTo(coupons, 51.0612, -1.3131);
        assertEquals(coupons.getString(R.string.checking_more), checkin(coupons));
        anHourPasses();
        assertEquals(coupons.getString(R.string.have_unlocked_coupon), checkin(coupons));
        assertEquals("Free coffee / Unlocked", rows(list).get(0));
    }

    @Test
    public void aCachedVisitStillMeasuresTheDistanceToTheNearestCouponPlace() throws Exception {
        // Coupons is opened twice from the same More screen; the second visit finds the list
        // cached and must still give the same distance text for the same fix.
        Activity more = openTab(startApp(), RuntimeEnvironment.getApplication().getString(R.string.more));
        Activity coupons = open(click(more, "Coupons"));
        list(coupons);
        moveTo(coupons, 50.8, -1.1);
        String distance = text(coupons, R.id.checkin_location_text);
        Activity again = open(click(more, "Coupons"));
        list(again);
        moveTo(again, 50.8, -1.1);
        assertEquals(distance, text(again, R.id.checkin_location_text));
    }

    @Test
    public void aTooEarlyCheckinShowsOnlyTheIntervalMessage() throws Exception {
        Activity coupons = checkedInAtTheFirstCoffeePlace();
        ShadowDialog.reset();
        checkin(coupons);
        // Exactly one dialog, the interval message, must show for the early check-in.
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        assertTrue(shown(String.format(coupons.getString(R.string.checkin_interval), 1)));
    }

    @Test
    public void theStoredCheckinTimeStillRefusesATooEarlyCheckinAfterARestart() throws Exception {
        // freshProcess zeroes the static check times, so only the stored check-in time can refuse
        // the next check-in after the restart.
        checkedInAtTheFirstCoffeePlace().finish();
        freshProcess();
        Activity coupons = openTab(startApp(), "Coupons");
        list(coupons);
        moveTo(coupons, 50.7989, -1.0912);
        assertEquals(String.format(coupons.getString(R.string.checkin_interval), 1), checkin(coupons));
    }

    /**
     * Opens Coupons, waits for the list and checks in once at the first coffee place, leaving 2
     * check-ins to go.
     */
    private Activity checkedInAtTheFirstCoffeePlace() throws Exception {
        Activity coupons = openTab(startApp(), "Coupons");
        list(coupons);
        moveTo(coupons, 50.7989, -1.0912);
        assertEquals(coupons.getString(R.string.checking_more), checkin(coupons));
        return coupons;
    }

    @Test
    public void couponDetailRedeemsAfterConfirmationAndSharesByEmail() throws Exception {
        Activity coupons = openTab(startApp(), "Coupons");
        ListView list = list(coupons);
        // Dessert is unlocked, so its row opens the detail screen.
        Intent detailIntent = click(coupons, "Half-price dessert");
        assertEquals(CouponDetailActivity.class.getName(), detailIntent.getComponent().getClassName());
        Activity detail = open(detailIntent);
        assertEquals("Half-price dessert", text(detail, R.id.coupon_title_label));
        assertEquals(detail.getString(R.string.redeem), text(detail, R.id.redeem_button));

        detail.findViewById(R.id.redeem_button).performClick();
        // Declining the confirmation must leave the redeemed text hidden; only the positive answer
        // shows it together with the success dialog.
        answer(DialogInterface.BUTTON_NEGATIVE);
        assertFalse(detail.findViewById(R.id.redeem_textview).isShown());
        detail.findViewById(R.id.redeem_button).performClick();
        answer(DialogInterface.BUTTON_POSITIVE);
        assertTrue(detail.findViewById(R.id.redeem_textview).isShown());
        assertTrue(shown(detail.getString(R.string.successfull_coupon_redeem)));

        // Share starts an ACTION_SEND whose subject is the email subject format filled with the
        // app name.
        Intent email = press(detail, R.id.coupon_share_button);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals(String.format(detail.getString(R.string.email_subject_format), detail.getString(R.string.app_name)),
                email.getStringExtra(Intent.EXTRA_SUBJECT));

        detail.onBackPressed();
        // Robolectric does not return activity results by itself, so the detail screen's code and
        // intent are handed to the coupons screen here.
        shadowOf(coupons).receiveResult(detailIntent, shadowOf(detail).getResultCode(), shadowOf(detail).getResultIntent());
        // The dessert coupon is not reusable: once redeemed it cannot be opened again.
        assertEquals("Half-price dessert / " + coupons.getString(R.string.redeemed), rows(list).get(1));
        // The redeemed row is disabled in the adapter, so it can no longer be opened.
        assertFalse(list.getAdapter().isEnabled(1));
    }

    @Test
    public void gpsOffDialogOpensTheLocationSettings() throws Exception {
        // Robolectric's package manager has no settings activity; registering one with a filter
        // for the location settings action lets the started intent resolve to it.
        ComponentName settings = new ComponentName("com.android.settings", "com.android.settings.LocationSettings");
        IntentFilter filter = new IntentFilter(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
        filter.addCategory(Intent.CATEGORY_DEFAULT);
        PackageManager packages = RuntimeEnvironment.getApplication().getPackageManager();
        shadowOf(packages).addActivityIfNotPresent(settings);
        shadowOf(packages).addIntentFilterForActivity(settings, filter);
        // GPS is reported off before Coupons opens, so the screen shows the GPS-disabled dialog.
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setProviderEnabled(LocationManager.GPS_PROVIDER, false);

        Activity coupons = openTab(startApp(), "Coupons");
        list(coupons);
        yesToGpsDialog(coupons);
        assertEquals(settings, nextStarted().resolveActivity(packages));
        // Opening the coffee coupon brings the GPS dialog up again, and its yes must also lead to
        // the location settings.
        open(click(coupons, "Free coffee"));
        yesToGpsDialog(coupons);
        assertEquals(settings, nextStarted().resolveActivity(packages));
    }

    @Test
    public void scannedCodeOfAQrCouponCountsItDown() throws Exception {
        Activity qr = openTab(startApp(), "QR Coupons");
        ListView list = list(qr);
        // On this tab cake starts with 2 check-ins to go and tea with 1.
        assertEquals(Arrays.asList("Free cake / Check in 2 more times to unlock this coupon.",
                "Free tea / Check in 1 more times to unlock this coupon."), rows(list));

        // A code belonging to no coupon leaves every count unchanged.
        scan(qr, "SOME-OTHER-CODE");
        assertEquals("Free cake / Check in 2 more times to unlock this coupon.", rows(list).get(0));
        // Each coupon's own code counts it down by one, so tea, needing one, unlocks with its
        // code.
        scan(qr, "SAMPLEAPP-CAKE-801");
        assertEquals("Free cake / Check in 1 more times to unlock this coupon.", rows(list).get(0));
        assertTrue(shown(qr.getString(R.string.checking_more)));
        scan(qr, "SAMPLEAPP-TEA-802");
        assertEquals("Free tea / Unlocked", rows(list).get(1));
        assertTrue(shown(qr.getString(R.string.have_unlocked_coupon)));
    }

    /** The check-in interval of an hour ends for every coupon checked in so far. */
    private static void anHourPasses() {
        for (CouponItem coupon : CachingManager.instance().getCouponsList()) {
            // 3600000 ms is one hour, taken off each cached coupon's last check-in time so the
            // interval check sees it as already past.
            coupon.setLastCheckinTime(coupon.getLastCheckinTime() - 3600000);
        }
    }

    /** What a new process starts with: no statics, a new storage helper over the same database. */
    private static void freshProcess() {
        // Re-creates the storage helper over the file that is still there, as a new process would.
        StorageKeeper.init(RuntimeEnvironment.getApplication());
        // Zeroing these statics drops the last check times a running process would keep.
        CouponActivity.lastGpsChecking = 0;
        QrCouponsView.lastQrChecking = 0;
    }

    /** The GPS (Robolectric's shadow location manager) reports this place to the screen, a fix a minute after the last. */
    private void moveTo(Activity screen, double latitude, double longitude) {
        Location here = new Location(LocationManager.GPS_PROVIDER);
        here.setLatitude(latitude);
        here.setLongitude(longitude);
        here.setTime(System.currentTimeMillis());
        // Long literals keep 61 000 ms × 1 000 000 = 6.1e10 ns from overflowing int; each fix is
        // 61 s of elapsed time newer than the previous one.
        fixTime += 61000L * 1000000L;
        here.setElapsedRealtimeNanos(fixTime);
        shadowOf((LocationManager) screen.getSystemService(Context.LOCATION_SERVICE)).simulateLocation(here);
        // Idling delivers the fix to the screen's location listener before the caller checks in.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses check-in and returns the message of the dialog it shows. */
    private static String checkin(Activity coupons) {
        coupons.findViewById(R.id.checkin_button).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        // Reads the latest dialog, so it fails if the press showed no AlertDialog.
        return shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString();
    }

    private static boolean shown(String message) {
        // Searches every dialog shown since the last reset, not only the latest, because one
        // action can show several.
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // String.valueOf keeps a dialog without a message from throwing.
            if (dialog instanceof AlertDialog && message.equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                return true;
            }
        }
        return false;
    }

    private static void yesToGpsDialog(Activity screen) {
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // Only dialogs still showing are answered, so the second call presses the new GPS
            // dialog and skips the one already dismissed.
            if (dialog.isShowing() && screen.getString(R.string.gps_disabled_info)
                    .equals(String.valueOf(shadowOf((AlertDialog) dialog).getMessage()))) {
                ((AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            }
        }
    }

    private static void answer(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        // Idling runs work the button's handler posted to the main looper before the test checks
        // the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Presses the scan button and answers the scanner's request with the code. */
    private static void scan(Activity qr, String code) throws Exception {
        Intent scanner = press(qr, R.id.qr_scan_button);
        assertEquals(CaptureActivity.class.getName(), scanner.getComponent().getClassName());
        // Answers as the scanner would: RESULT_OK with the code in the SCAN_RESULT extra.
        shadowOf(qr).receiveResult(scanner, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", code));
        shadowOf(Looper.getMainLooper()).idle();
    }
}
