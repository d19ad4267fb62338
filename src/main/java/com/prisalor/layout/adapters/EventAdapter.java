/*
 * Binds each EventItem into a list row, setting the row background and drawing its title and date
 * in the item's text colour.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.EventItem;

import java.util.List;

/** Rows of an events section: the event's title and date. */
public class EventAdapter extends RowAdapter<EventItem> {

    public EventAdapter(Context context, List<EventItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, EventItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.event_text, item.getTitle(), item.getItemTextColor());
        // The date is shown exactly as the item supplies it, with no formatting here.
        setText(row, R.id.calendar_text, item.getDate(), item.getItemTextColor());
    }
}
