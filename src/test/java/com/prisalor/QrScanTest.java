/*
 * Tests scanning by opening the CaptureActivity that a scan button requests and feeding its
 * camera's shadow NV21 preview frames drawn here. A frame with a QR code makes the activity finish
 * with RESULT_OK, and that result is handed back to the requesting screen through its shadow. A
 * blank frame only runs a decode that finds nothing. The private camera and decoding fields are
 * read through ReflectionHelpers.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.widget.ListView;
import android.widget.TextView;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prisalor.layout.R;
import com.prisalor.layout.views.QrCouponsView;
import com.prisalor.layout.views.WebActivity;
import com.prisalor.layout.views.scanning.CaptureActivity;
import com.prisalor.model.CouponItem;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.Arrays;
import java.util.concurrent.Callable;

/** QR codes read from the camera's preview frames: the QR reader tab and the QR coupons' check-ins. */
public class QrScanTest extends AppTestCase {

    @Test
    public void scannedUrlIsShownAndOpened() throws Exception {
        Activity scanner = openTab(startApp(), "QR Reader");
        scanner.findViewById(R.id.scan_code_button).performClick();
        final Intent request = nextStarted();
        final CaptureActivity capture = open(request);
        // The camera is the capture activity's own, so preview callbacks reach its decoder.
        final Camera camera = ReflectionHelpers.getField(capture, "camera");

        // A blank frame holds no code, so decoding should end without a result.
        shadowOf(camera).invokePreviewCallback(frame(camera, null));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The decoding flag clears once the frame has been handled. Only then does the
                // not-finishing check mean something.
                return !(Boolean) ReflectionHelpers.getField(capture, "decoding");
            }
        });
        assertFalse(capture.isFinishing());

        returnScan(scanner, request, capture, "http://www.example.com/menu");
        assertEquals("http://www.example.com/menu",
                ((TextView) scanner.findViewById(R.id.scan_code_result_view)).getText().toString());
        Intent web = nextStarted();
        assertEquals(WebActivity.class.getName(), web.getComponent().getClassName());
        assertEquals("http://www.example.com/menu", web.getStringExtra("URL"));
    }

    @Test
    public void scanningACouponCodeCountsItsCheckinDown() throws Exception {
        // The static field is reset so a value left by an earlier test cannot change the check-in.
        QrCouponsView.lastQrChecking = 0;
        Activity coupons = openTab(startApp(), "QR Coupons");
        ListView list = ListScreensTest.list(coupons);
        coupons.findViewById(R.id.qr_scan_button).performClick();
        Intent request = nextStarted();
        returnScan(coupons, request, (CaptureActivity) open(request), "SAMPLEAPP-CAKE-801");

        // After one scan, the first coupon's check-in target reads 1 and the dialog asks for more
        // check-ins.
        assertEquals(1, ((CouponItem) list.getAdapter().getItem(0)).getCheckinTarget());
        assertEquals(coupons.getString(R.string.checking_more),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    /** Feeds a preview frame showing a QR code of the text, and hands the scan's result back to the screen. */
    private static void returnScan(Activity screen, Intent request, final CaptureActivity capture, String text)
            throws Exception {
        Camera camera = ReflectionHelpers.getField(capture, "camera");
        shadowOf(camera).invokePreviewCallback(frame(camera, text));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return capture.isFinishing();
            }
        });
        assertEquals(Activity.RESULT_OK, shadowOf(capture).getResultCode());
        // receiveResult passes the capture's result to the screen's onActivityResult as if the
        // system delivered it.
        shadowOf(screen).receiveResult(request, Activity.RESULT_OK, shadowOf(capture).getResultIntent());
    }

    /** A white NV21 preview frame with the QR code of the text (none when null) in its middle. */
    private static byte[] frame(Camera camera, String text) throws Exception {
        Camera.Size size = camera.getParameters().getPreviewSize();
        // NV21 holds width times height luma bytes, then half as many chroma bytes. A 640x480
        // preview needs 460800 bytes.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, (byte) 255);
        if (text != null) {
            // A 300x300 matrix is centred in the frame, so the preview must be at least 300 pixels
            // each way or the offsets go negative.
            BitMatrix qr = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
            for (int y = 0; y < qr.getHeight(); y++) {
                for (int x = 0; x < qr.getWidth(); x++) {
                    if (qr.get(x, y)) {
                        // The byte offset adds the centring margins to y and x. Only the luma
                        // plane is written, with 0 making the module black.
                        frame[(y + (size.height - qr.getHeight()) / 2) * size.width + x + (size.width - qr.getWidth()) / 2] = 0;
                    }
                }
            }
        }
        return frame;
    }
}
