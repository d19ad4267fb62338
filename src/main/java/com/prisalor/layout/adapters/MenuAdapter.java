/*
 * Binds each menu category to a reused or new row, painting the background and the title in the
 * category's colors.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.MenuSection;

import java.util.List;

/** Rows of the menu's categories (menu_row without a price). */
public class MenuAdapter extends RowAdapter<MenuSection> {

    public MenuAdapter(Context context, List<MenuSection> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, MenuSection item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.menu_text, item.getTitle(), item.getItemTextColor());
        // The row layout also has a price view, which is hidden here because a category has no
        // price to show.
        row.findViewById(R.id.menu_price_text).setVisibility(View.GONE);
    }
}
