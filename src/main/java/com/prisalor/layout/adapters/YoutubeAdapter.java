/*
 * Binds each video to a row: the background, the title, the view count and the rating in the
 * item's colors, then a thumbnail that ImageUtils fetches.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.YoutubeItem;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/** Rows of the video list: the thumbnail, title, view count and rating. */
public class YoutubeAdapter extends RowAdapter<YoutubeItem> {

    public YoutubeAdapter(Context context, List<YoutubeItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, YoutubeItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.youtube_item_title, item.getTitle(), item.getItemTextColor());
        setText(row, R.id.view_count_text, item.getViewCount(), item.getItemTextColor());
        setText(row, R.id.rating_average_text, item.getRating(), item.getItemTextColor());
        ImageView image = (ImageView) row.findViewById(R.id.youtube_item_image);
        // Cleared before the download so a recycled row never shows another video's thumbnail,
        // including when this video has none and no download starts.
        image.setImageDrawable(null);
        if (item.getThumbnail() != null) {
            ImageUtils.download(item.getThumbnail(), image, true);
        }
    }
}
