package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Base of the list adapters: inflates (or reuses) the row layout and lets the subclass bind the
 * item, so getItem(position) is the model a click casts to.
 */
abstract class RowAdapter<T> extends ArrayAdapter<T> {
    private final int rowLayoutId;

    RowAdapter(Context context, List<T> items, int rowLayoutId) {
        // ArrayAdapter gets the layout too, but getView below does all inflating and binding
        // itself.
        super(context, rowLayoutId, items);
        this.rowLayoutId = rowLayoutId;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled row keeps whatever the last bind set, so bind must set every view it changes,
        // both ways.
        View row = convertView != null ? convertView
                : LayoutInflater.from(getContext()).inflate(rowLayoutId, parent, false);
        bind(row, getItem(position), position);
        return row;
    }

    protected abstract void bind(View row, T item, int position);

    /**
     * Sets a text of the row in the item's text color. A color of 0 means the app configures no row
     * colors (CommonListView.getWrappedItem left the item alone): the layout's own color stays.
     */
    protected static TextView setText(View row, int id, CharSequence text, int textColor) {
        TextView view = (TextView) row.findViewById(id);
        view.setText(text);
        if (textColor != 0) {
            view.setTextColor(textColor);
        }
        return view;
    }
}
