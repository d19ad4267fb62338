/*
 * Binds each info item to a row from RowAdapter, with background and title in the item's colors
 * and the image view filled from the item's drawable.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.InfoItem;

import java.util.List;

/** Rows of the info tab: the item's title and, when it has one, its image. */
public class InfoItemAdapter extends RowAdapter<InfoItem> {

    public InfoItemAdapter(Context context, List<InfoItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, InfoItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.info_item_text, item.getTitle(), item.getItemTextColor());
        ImageView image = (ImageView) row.findViewById(R.id.info_item_image);
        image.setImageDrawable(item.getImage());
        // GONE rather than INVISIBLE, so a row without an image gives it no space; a recycled row
        // needs both calls to drop the previous item's image and visibility.
        image.setVisibility(item.getImage() == null ? View.GONE : View.VISIBLE);
    }
}
