/*
 * Shows a screen that lets the user email a photo, either a new camera capture or an image picked
 * from the device, to an address supplied by the server. On create it wires the button, then loads
 * settings. If the cacher holds no background drawable, a background task fetches and parses the
 * settings, caches them, decodes the background and custom button images into weak references, and
 * applies them when done. Otherwise the cached drawables are applied at once. Tapping the button
 * opens a choice dialog, and onActivityResult resolves the chosen file and hands it, with the
 * cached recipient, subject and body, to an email chooser.
 */
package com.prisalor.layout.views;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prisalor.api.AppHttpUtils;
import com.prisalor.api.Base64;
import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.model.EmailPhotoItem;
import com.prisalor.utils.ImageUtils;
import com.prisalor.utils.JsonParserUtils;
import com.prisalor.utils.MemoryUtils;
import com.prisalor.utils.StringUtils;
import com.prisalor.utils.ViewUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;

public class EmailPhotoView extends CommonView {

	/**
	 * Request codes passed to startActivityForResult and matched in onActivityResult to tell a
	 * camera capture from a library pick.
	 */
	private static final int	PHOTO_WAS_SELECTED		= 1;
	private static final int	PICTURE_WAS_SELECTED	= 2;

	/**
	 * File name under the external storage root where the camera writes its capture;
	 * openStandartPhotoView and onActivityResult each build the path from it, so both must use the
	 * same name.
	 */
	private static final String	EMAIL_PHOTO_IMAGE		= "email_photo_image.jpg";

	/**
	 * Static, so the parsed settings outlive this instance and are shared by every instance;
	 * setBackgrounds reads its description and onActivityResult reloads it from the cacher.
	 */
	private static EmailPhotoItem	info;

	private Button	emailPhotoButton;
	private TextView emailPhotoTextView;

	private String	selectedImagePath;
	private File	photoImage;
	private AsyncTask<Void, Void, Void> loadDataTask;

	/**
	 * Set by loadData; true when a background drawable is still reachable through the cacher's
	 * weak reference, which decides whether a network load is needed.
	 */
	private boolean	isEmailPhotoBgStored;

	@Override
	protected int getLayoutId() {
		return R.layout.email_photo_layout;
	}

	@Override
	protected void onStop() {
		super.onStop();

		// Only a task still running and not yet cancelled is stopped; the progress bar is cleared
		// here because a cancelled AsyncTask does not call onPostExecute.
		if(loadDataTask != null && loadDataTask.getStatus().equals(AsyncTask.Status.RUNNING)&& !loadDataTask.isCancelled() ) {
			loadDataTask.cancel(true);
			stopProgressBar();
		}
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// A load cancelled in onStop starts over when the screen is shown again.
		if (loadDataTask != null && loadDataTask.isCancelled()) {
			loadData();
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		initViews();
		initListeners();

		loadData();
	}

	private void loadData() {
		// The weak reference may exist but already be cleared by garbage collection, so both the
		// reference and its target are checked; a cleared one triggers a fresh download.
		isEmailPhotoBgStored = cacher().getEmailPhotoBackgroundRef() != null &&
			cacher().getEmailPhotoBackgroundRef().get() != null;

		if(!isEmailPhotoBgStored) {
			showProgressBar();
			loadDataTask = new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					String jsonData = AppHttpUtils.executeGetSyncRequest("https://www.appbuilder.example/iphone/email_photo.php?app_code=" + cacher().getAppCode());
					info = JsonParserUtils.parseEmailPhoto(jsonData);
					// A null parse result leaves the cache untouched, but onPostExecute still
					// runs, so setBackgrounds falls back to a white background and the default
					// button style.
					if(info != null) {
						cacher().setEmailPhotoInfo(info);

						if(info.getImage() != null) {
							Drawable backgroundDrawable =
									MemoryUtils.getBitmapByData(info.getImage(), info.isUseInMemoryImage());
							if(backgroundDrawable != null) {
								// Held only weakly, so the drawable can be reclaimed under memory
								// pressure; loadData and setBackgrounds then treat it as absent.
								cacher().setEmailPhotoBackgroundRef(new WeakReference<Drawable>(backgroundDrawable));
							}
						}

						if(info.getCustomButton() != null) {
							// The custom button string is first tried as a structured description;
							// when that yields null it is treated as Base64 image bytes and
							// decoded into a drawable instead.
							ImageUtils.ButtonData data = ImageUtils.defineDrawableStructure(info.getCustomButton());
							if(data != null) {
								CachingManager.instance().setButtonData(data);
							} else {
								byte[] decodedButtonImage = Base64.decode(info.getCustomButton(), 0);
								Drawable buttonIcon = Drawable.createFromStream(new ByteArrayInputStream(decodedButtonImage), "src");
								cacher().setButtonCustomBgRef(new WeakReference<Drawable>(buttonIcon));
							}
						}
					}
					return null;
				}
				@Override
				protected void onPostExecute(Void result) {
					super.onPostExecute(result);
					// Runs on the UI thread, so the views can be updated here.
					stopProgressBar();
					setBackgrounds();
				}
			};
			loadDataTask.execute((Void[])null);
		} else {
			setBackgrounds();
		}
	}

	private void setBackgrounds() {
		LinearLayout layout = (LinearLayout)findViewById(R.id.email_photo_root);
		// Rechecks the weak reference rather than reusing isEmailPhotoBgStored, since the task may
		// have stored a drawable or the collector may have cleared one since then.
		boolean isBgStored = cacher().getEmailPhotoBackgroundRef() != null && cacher().getEmailPhotoBackgroundRef().get() != null;
		if(isBgStored) {
			layout.setBackgroundDrawable(cacher().getEmailPhotoBackgroundRef().get());
		} else {
			layout.setBackgroundColor(Color.WHITE);
		}

		boolean isButtonBgStored = cacher().getButtonCustomBgRef() != null && cacher().getButtonCustomBgRef().get() != null;
		if(isButtonBgStored) {
			emailPhotoButton.setBackgroundDrawable(cacher().getButtonCustomBgRef().get());
		} else {
			setButtonStyle(emailPhotoButton);
		}

		// The description text is replaced only when settings were parsed and the description is
		// non-empty; otherwise the layout's own text stays.
		if(info != null && StringUtils.isNotEmpty(info.getDescription())) {
			emailPhotoTextView.setText(info.getDescription());
		}
	}

	private void initViews() {
		emailPhotoButton = (Button) findViewById(R.id.email_photo_button);
		// Default background shown until setBackgrounds applies a cached custom image or the
		// inherited button style.
		emailPhotoButton.setBackgroundResource(R.drawable.button_light_gray_src);
		emailPhotoTextView = (TextView) findViewById(R.id.email_photo_description);
	}

	private void initListeners() {
		emailPhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				emailPhoto();
			}
		});
	}

	private void emailPhoto() {
		AlertDialog.Builder alertBuilder = new AlertDialog.Builder(this);
		// The dialog's content view supplies the three choice buttons looked up below; the dialog
		// is created before their listeners are set so each listener can dismiss it.
		View view = ViewUtils.loadLayout(getApplicationContext(), R.layout.email_photo_dialog);
		alertBuilder.setView(view);
		alertBuilder.setMessage(R.string.choose_photo);
		final AlertDialog dialog = alertBuilder.create();

		Button takePhotoButton = (Button) view.findViewById(R.id.take_photo_button);
		Button choseFromLibraryButton = (Button) view.findViewById(R.id.chose_from_library_button);
		Button cancelButton = (Button) view.findViewById(R.id.email_photo_cancel);

		takePhotoButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				openStandartPhotoView();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		choseFromLibraryButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				choseFromLibrary();
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});
		cancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (dialog.isShowing()) {
					dialog.dismiss();
				}
			}
		});

		dialog.show();
	}

	private void choseFromLibrary() {
		Intent intent = new Intent();
		intent.setType("image/*");
		intent.setAction(Intent.ACTION_GET_CONTENT);
		startActivityForResult(
				Intent.createChooser(intent, getString(R.string.select_image)),
				EmailPhotoView.PICTURE_WAS_SELECTED);
	}

	private void openStandartPhotoView() {
		Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
		// The camera writes to a file on external storage, so capture starts only when storage is
		// mounted; otherwise a toast is shown and no activity starts.
		String extStorageState = Environment.getExternalStorageState();
		if (Environment.MEDIA_MOUNTED.equals(extStorageState)) {
			photoImage = new File(Environment.getExternalStorageDirectory(), EmailPhotoView.EMAIL_PHOTO_IMAGE);
			intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoImage));
			startActivityForResult(intent, PHOTO_WAS_SELECTED);
		} else {
			Toast.makeText(getApplicationContext(), R.string.sdcard_missed, Toast.LENGTH_LONG).show();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) {
		File photo = null;
		Uri selectedImageUri = null;
		File picture;

		// Results are ignored unless the user confirmed and settings are cached, because the
		// recipient, subject and body all come from them.
		if (Activity.RESULT_OK == resultCode && cacher().getEmailPhotoInfo() != null) {
			info = cacher().getEmailPhotoInfo();
			switch (requestCode) {
			case EmailPhotoView.PHOTO_WAS_SELECTED:
				// Rebuilds the same external path that was passed as EXTRA_OUTPUT instead of
				// reading the returned intent.
				photo = new File(Environment.getExternalStorageDirectory(), EmailPhotoView.EMAIL_PHOTO_IMAGE);
				email(getApplicationContext(), info.getEmail(), info.getSubject(), info.getDescription() , photo);
				break;
			case EmailPhotoView.PICTURE_WAS_SELECTED:
				selectedImageUri = intent.getData();
				// The returned content Uri is mapped to a file path; when no path can be resolved,
				// nothing is sent.
				selectedImagePath = getPath(selectedImageUri);
				if (selectedImagePath != null) {
					picture = new File(selectedImagePath);
					email(getApplicationContext() , info.getEmail(), info.getSubject(), info.getDescription(), picture);
				}
				break;
			default:
				super.onActivityResult(requestCode, resultCode, intent);

			}
		}

	}

	/**
	 * Queries the media DATA column for the Uri and returns the first row's value, or null when
	 * the cursor is null, lacks the column or has no rows; managedQuery leaves the cursor's
	 * lifecycle to the activity.
	 */
	private String getPath(Uri uri) {
		String picturePath = null;
		String[] projection = { MediaStore.Images.Media.DATA };
		Cursor cursor = managedQuery(uri, projection, null, null, null);
		if (cursor != null) {
			int column_index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
			if (column_index >= 0 && cursor.moveToFirst()) {
				picturePath = cursor.getString(column_index);
			}
		}
		return picturePath;
	}

	/**
	 * Builds a send-multiple intent carrying exactly one file attachment and lets the user pick
	 * the sending app through a chooser.
	 */
	private void email(Context context, String emailTo, String subject, String emailText, File fileToSend) {
		// need to "send multiple" to get more than one attachment
		Intent intent = new Intent(android.content.Intent.ACTION_SEND_MULTIPLE);
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[] { emailTo });
		intent.putExtra(android.content.Intent.EXTRA_SUBJECT, subject);
		intent.putExtra(android.content.Intent.EXTRA_TEXT, emailText);

		// has to be an ArrayList
		ArrayList<Uri> uris = new ArrayList<Uri>();

		// convert from paths to Android friendly Parcelable Uri's
		Uri fileUri = Uri.fromFile(fileToSend);
		uris.add(fileUri);

		intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.send_email)));
	}

}
