package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.GalleryData;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/**
 * The gallery's images, for the grid or for the cover flow. Cover flow images are shown large,
 * so they are decoded through a file like the preview's full image; grid thumbnails in memory.
 */
public class ImageAdapter extends RowAdapter<GalleryData.Item> {
    private static final String IMAGE_URL = "http://www.appbuilder.example/gallery_images/%s.jpg";
    private final boolean coverflow;

    public ImageAdapter(Context context, List<GalleryData.Item> items, int rowLayoutId) {
        this(context, items, rowLayoutId, false);
    }

    public ImageAdapter(Context context, List<GalleryData.Item> items, int rowLayoutId, boolean coverflow) {
        super(context, items, rowLayoutId);
        this.coverflow = coverflow;
    }

    @Override
    protected void bind(View row, GalleryData.Item item, int position) {
        ImageView image = (ImageView) row.findViewById(R.id.image_view);
        image.setImageDrawable(null);
        // Cleared first so a reused row never shows the previous item's image while the new one
        // loads. The last flag is true for grid thumbnails and false for cover flow, as the class
        // comment describes.
        ImageUtils.download(String.format(IMAGE_URL, item.getId()), image, !coverflow);
    }
}
