/*
 * Tests the two gallery views under Robolectric's native graphics mode, where decoded bitmaps hold
 * real pixels. This lets the shown image be matched against the sample image files. The grid test
 * opens the full-size preview and drives it with synthetic touch sequences from swipe(). It then
 * checks which image is shown by comparing first pixels with showing(). The cover flow test clicks
 * items and checks which one starts a web page and what that page is given. Both tests first call
 * loaded(), which waits until the view is visible and has its adapter.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.layout.views.GalleryPreview;
import com.prisalor.layout.views.WebActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.FileInputStream;
import java.util.concurrent.Callable;

/** The gallery tab: thumbnails grid to the full image with swipes, and the cover flow to an item's info page. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class GalleryTest extends AppTestCase {

    @Test
    public void thumbnailOpensFullImageThatSwipesToTheNextAndPrevious() throws Exception {
        // The sample gallery has two images, so the preview can move only between them.
        AdapterView<?> grid = loaded(openTab(startApp(), "Gallery"), R.id.gallery_view);
        assertEquals(2, grid.getCount());
        grid.performItemClick(null, 0, 0);
        Intent intent = nextStarted();
        assertEquals(GalleryPreview.class.getName(), intent.getComponent().getClassName());
        Activity preview = open(intent);
        ImageView image = (ImageView) preview.findViewById(R.id.gallery_image_preview);
        View root = preview.findViewById(R.id.gallery_preview_root);
        showing(image, "901");
        // Right to left, from x 400 to 100, moves to the next image.
        swipe(root, 400, 100);
        showing(image, "902");
        // A second swipe to the next image at the last one keeps showing it. The preview does not
        // wrap around to the first.
        swipe(root, 400, 100);
        showing(image, "902");
        // Left to right goes back to the previous image.
        swipe(root, 100, 400);
        showing(image, "901");
    }

    @Test
    public void coverflowItemOpensItsInfoPage() throws Exception {
        AdapterView<?> coverflow = loaded(openTab(startApp(), "Cover Flow"), R.id.gallery_view_coverflow);
        // Clicking item 1 starts nothing, while item 0 opens its info page. Not every cover flow
        // item leads to a page.
        coverflow.performItemClick(null, 1, 1);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        coverflow.performItemClick(null, 0, 0);
        Intent info = nextStarted();
        assertEquals(WebActivity.class.getName(), info.getComponent().getClassName());
        assertEquals("<p>The garden.</p>", info.getStringExtra("WEB_DATA"));
        // The tab's label is passed on along with the page's HTML.
        assertEquals("Cover Flow", info.getStringExtra("TAB_LABEL"));
    }

    /** The gallery screen's grid or cover flow, once it shows the loaded items. */
    static AdapterView<?> loaded(Activity gallery, int id) throws Exception {
        final AdapterView<?> view = (AdapterView<?>) gallery.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Both must hold: a view with an adapter may still be hidden while the screen
                // loads.
                return view.isShown() && view.getAdapter() != null;
            }
        });
        return view;
    }

    /** Waits until the image view shows the gallery image with this id (compared by its first pixel). */
    private static void showing(final ImageView image, String id) throws Exception {
        // The expected image is read from the same file the test server serves for this id.
        FileInputStream file = new FileInputStream("stubs/server/data/sampleapp/images/" + id + ".jpg");
        final int pixel = BitmapFactory.decodeStream(file).getPixel(0, 0);
        file.close();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Until the image has loaded, the drawable may be missing or not a bitmap, so the
                // type is checked before the pixel.
                return image.getDrawable() instanceof BitmapDrawable
                        && ((BitmapDrawable) image.getDrawable()).getBitmap().getPixel(0, 0) == pixel;
            }
        });
    }

    /** A quick horizontal fling from fromX to toX. */
    private static void swipe(View view, float fromX, float toX) {
        long start = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(start, start, MotionEvent.ACTION_DOWN, fromX, 300, 0));
        // The move lands halfway, for example at 250 for a swipe from 400 to 100. Each event comes
        // 10 ms after the one before, which makes the gesture fast enough to count as a fling.
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 10, MotionEvent.ACTION_MOVE, (fromX + toX) / 2, 300, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(start, start + 20, MotionEvent.ACTION_UP, toX, 300, 0));
    }
}
