/*
 * Binds each episode to a podcast_row view, fixed by the constructor instead of passed in, setting
 * the background, three texts in the item's colors, and a picture that ImageUtils fetches from the
 * item's URL.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.PodcastItem;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/** Rows of the podcast list: the episode's picture, title, subtitle and summary. */
public class PodcastAdapter extends RowAdapter<PodcastItem> {

    public PodcastAdapter(Context context, List<PodcastItem> items) {
        super(context, items, R.layout.podcast_row);
    }

    @Override
    protected void bind(View row, PodcastItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.podcast_title_text, item.getTitle(), item.getItemTextColor());
        setText(row, R.id.podcast_subtitle_text, item.getSubtitle(), item.getItemTextColor());
        setText(row, R.id.podcast_summary_text, item.getSummary(), item.getItemTextColor());
        ImageView image = (ImageView) row.findViewById(R.id.podcast_item_image);
        // Cleared first so a recycled row shows no earlier episode's picture while the download
        // runs, or at all when this episode has no image URL.
        image.setImageDrawable(null);
        if (item.getImageUrl() != null) {
            ImageUtils.download(item.getImageUrl(), image, true);
        }
    }
}
