/*
 * Shows one gallery image full screen, without a tab menu or title bar, starting from the item and
 * position in the intent, and steps through a static item list on horizontal flings. The list has
 * to be set through setGalleryItems before a fling is handled, because onFling reads it directly.
 * Each step builds the image address from the item id and hands the download to ImageUtils.
 */
package com.prisalor.layout.views;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.prisalor.layout.R;
import com.prisalor.model.GalleryData;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/**
 * View used for preview image from gallery. that view is based on
 * swipe gesture detection.
 */
public class GalleryPreview extends CommonView {
	/**
	 * A fling counts only if it moves more than 120 pixels horizontally and faster than 200 pixels
	 * per second along x.
	 */
	public static final int GESTURE_MIN_DISTANCE = 120;
	public static final int GESTURE_VELOCITY = 200;
	
	public static final String GALLERY_PREVIEW_EXTRA = "gallery_preview_extra";
	public static final String GALLERY_CURRENT_POS_EXTRA = "gallery_current_position_extra";

	/**
	 * Static and shared by every instance; it holds whatever was last passed to setGalleryItems.
	 */
	private static List<GalleryData.Item> galleryItems;
	/**
	 * Index into galleryItems of the item shown now.
	 */
	private int currentPos = 0;

	private ImageView imageView;
	private ProgressBar imageProgressBar;
	
	private final GestureDetector gestureDetector = new GestureDetector(new ImageGestureListener());
	
	
	public static List<GalleryData.Item> getGalleryItems() {
		return galleryItems;
	}
	public static void setGalleryItems(List<GalleryData.Item> galleryItems) {
		GalleryPreview.galleryItems = galleryItems;
	}

	@Override
	protected int getLayoutId() {
		return R.layout.gallery_preview_layout;
	}
	
	@Override
	protected boolean shouldShowTabMenu() {
		return false;
	}
	
	@Override
	protected boolean hasTitleBar() {
	    return false;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		imageView = (ImageView) findViewById(R.id.gallery_image_preview);
    	imageProgressBar = (ProgressBar) findViewById(R.id.gallery_preview_progressbar);
    	GalleryData.Item item = (GalleryData.Item) getIntent().getSerializableExtra(GALLERY_PREVIEW_EXTRA);
    	currentPos = getIntent().getIntExtra(GALLERY_CURRENT_POS_EXTRA, 0);
    	setImage(item);
    	
    	ViewGroup rootView = (ViewGroup) findViewById(R.id.gallery_preview_root);
    	rootView.setOnTouchListener(new View.OnTouchListener() {
			
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				gestureDetector.onTouchEvent(event);
				// Returning true claims every touch, so the detector sees the whole gesture,
				// including the down event a fling needs.
				return true;
			}
		});
	}
	
   private void setImage(GalleryData.Item item) {
	   	// A null item leaves the current image on screen.
	   	if(item != null) {
	   	    final String imageUrl = String.format("http://www.appbuilder.example/gallery_images/%s.jpg", item.getId());
			ImageUtils.download(imageUrl, imageView,
			false);
	   	} 	
	}
	
	
	// -----------------------------------------------
	// inner helper listener
	// -----------------------------------------------	
	private class ImageGestureListener extends GestureDetector.SimpleOnGestureListener{
		
		 @Override
		 public boolean onFling (MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
			 	// For example, a move from x=400 to x=250 covers 150 pixels; at over 200 pixels
			 	// per second it shows the next item, unless the last one is already shown.
			 	if(e1.getX() - e2.getX() > GESTURE_MIN_DISTANCE && Math.abs(velocityX) > GESTURE_VELOCITY) {
			 		// Right to Left: next image
			 		if(currentPos != -1 && ((currentPos + 1) < galleryItems.size())) {
			 			currentPos++;
			 			GalleryData.Item item = galleryItems.get(currentPos);
				    	setImage(item);
			 		}
			 	} else if (e2.getX() - e1.getX() > GESTURE_MIN_DISTANCE && Math.abs(velocityX) > GESTURE_VELOCITY) {
			 		// Left to Right: previous image
			 		if(currentPos > 0) {
			 			currentPos--;
			 			GalleryData.Item item = galleryItems.get(currentPos);
				    	setImage(item);
			 		}
		        }
			 	
			 	return true;
		 }
	}
}
