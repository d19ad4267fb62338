/*
 * Binds each dish to a row by setting the background, name and price; name and price share the
 * item's text color, which setText skips when it is 0.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.MenuSectionItem;

import java.util.List;

/** Rows of a menu category: each dish's name and price. */
public class MenuSectionItemAdapter extends RowAdapter<MenuSectionItem> {

    public MenuSectionItemAdapter(Context context, List<MenuSectionItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, MenuSectionItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.menu_text, item.getTitle(), item.getItemTextColor());
        // Unlike MenuAdapter, this adapter never hides the price view.
        setText(row, R.id.menu_price_text, item.getPrice(), item.getItemTextColor());
    }
}
