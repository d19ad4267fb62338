/*
 * Binds each feed item to a row with its title and date, both in the item's text color over its
 * background color.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.RssItem;

import java.util.List;

/** Rows of a feed section: the item's title and date. */
public class RssAdapter extends RowAdapter<RssItem> {

    public RssAdapter(Context context, List<RssItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, RssItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.rss_title_label, item.getTitle(), item.getItemTextColor());
        // The date goes into the view named rss_summary_label, so the row shows no summary text.
        setText(row, R.id.rss_summary_label, item.getDate(), item.getItemTextColor());
    }
}
