/*
 * Binds each web page entry to a row showing its title, with the item's background and text
 * colors; a text color of 0 keeps the layout's color.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.WebTier;

import java.util.List;

/** Rows of a web view tab's pages: the page title. */
public class WebTierAdapter extends RowAdapter<WebTier> {

    public WebTierAdapter(Context context, List<WebTier> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, WebTier item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.web_tier_text, item.getTitle(), item.getItemTextColor());
    }
}
