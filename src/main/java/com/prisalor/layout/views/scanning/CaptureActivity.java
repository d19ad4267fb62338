/*
 * Scans QR codes from the camera preview. The camera is opened in onResume and released in
 * onPause. The preview starts once both the camera and the surface exist, whichever of them
 * arrives last. Frames that arrive while a decode is running are dropped, so at most one frame is
 * decoded at a time, in an AsyncTask. The first text that reads sets RESULT_OK with SCAN_RESULT
 * and finishes the activity.
 */
package com.prisalor.layout.views.scanning;

import android.app.Activity;
import android.content.Intent;
import android.hardware.Camera;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.Window;

import com.google.zxing.BinaryBitmap;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.prisalor.layout.R;

import java.io.IOException;

/**
 * Shows the camera preview and decodes its frames, one at a time off the main thread, until a QR code
 * reads; then returns RESULT_OK with the text in the "SCAN_RESULT" extra. Back cancels.
 */
public class CaptureActivity extends Activity implements SurfaceHolder.Callback, Camera.PreviewCallback {

	private Camera camera;
	private SurfaceHolder holder;
	/**
	 * Remembers the surface between callbacks so that onResume knows whether it can start the
	 * preview itself.
	 */
	private boolean hasSurface;
	/**
	 * True while a frame is being decoded. It is set in onPreviewFrame and cleared in
	 * onPostExecute, both on the main thread.
	 */
	private boolean decoding;
	/**
	 * Set by the first successful read, so later frames do not start more decodes or set a second
	 * result.
	 */
	private boolean done;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.capture_layout);
		holder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		holder.addCallback(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		camera = Camera.open();
		camera.setPreviewCallback(this);
		if (hasSurface) {
			startPreview();
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		camera.setPreviewCallback(null);
		camera.stopPreview();
		camera.release();
		camera = null;
	}

	public void surfaceCreated(SurfaceHolder surfaceHolder) {
		hasSurface = true;
		if (camera != null) {
			startPreview();
		}
	}

	public void surfaceChanged(SurfaceHolder surfaceHolder, int format, int width, int height) {
	}

	public void surfaceDestroyed(SurfaceHolder surfaceHolder) {
		hasSurface = false;
	}

	private void startPreview() {
		try {
			camera.setPreviewDisplay(holder);
			camera.startPreview();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	public void onPreviewFrame(byte[] data, Camera frameCamera) {
		if (decoding || done) {
			return;
		}
		decoding = true;
		// The preview size is read for every frame so that the luminance source matches the
		// frame's width and height.
		final Camera.Size size = frameCamera.getParameters().getPreviewSize();
		new AsyncTask<byte[], Void, String>() {
			@Override
			protected String doInBackground(byte[]... frame) {
				// The whole frame is used without cropping, and its luminance plane is read as a
				// greyscale image.
				PlanarYUVLuminanceSource source = new PlanarYUVLuminanceSource(frame[0], size.width, size.height,
						0, 0, size.width, size.height, false);
				try {
					return new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(source))).getText();
				} catch (ReaderException e) {
					// A frame with no readable code yields null, and the next frame gets tried.
					return null;
				}
			}

			@Override
			protected void onPostExecute(String text) {
				decoding = false;
				if (text != null && !done) {
					done = true;
					setResult(RESULT_OK, new Intent().putExtra("SCAN_RESULT", text));
					finish();
				}
			}
		}.execute(data);
	}
}
