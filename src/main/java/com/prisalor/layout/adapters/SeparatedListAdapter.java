/*
 * Flattens several child adapters into one list, with a header row before each section. headers
 * and sections are parallel lists that addSection fills in step, so index i in one belongs to
 * index i in the other. Every position-based call goes through locate, which walks the sections in
 * order and subtracts each one's size (its rows plus one header) until the position falls inside.
 * Row positions are then passed to that section's adapter with the local index.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

/**
 * A list of sections: each section is a header row (the given layout, in the section bar colors)
 * followed by the rows of its own adapter. Header rows are disabled and have no item.
 */
public class SeparatedListAdapter extends BaseAdapter {
    private static final int TYPE_HEADER = 0;
    private static final int TYPE_ROW = 1;

    private final Context context;
    private final int headerLayoutId;
    private final int sectionBarColor;
    private final int sectionTextColor;
    private final List<String> headers = new ArrayList<String>();
    private final List<ListAdapter> sections = new ArrayList<ListAdapter>();

    public SeparatedListAdapter(Context context, int headerLayoutId, int sectionBarColor, int sectionTextColor) {
        this.context = context;
        this.headerLayoutId = headerLayoutId;
        this.sectionBarColor = sectionBarColor;
        this.sectionTextColor = sectionTextColor;
    }

    public void addSection(String section, ListAdapter adapter) {
        headers.add(section);
        sections.add(adapter);
    }

    @Override
    public int getCount() {
        int count = 0;
        for (ListAdapter adapter : sections) {
            // Each section adds its rows plus one header, so an empty section still shows its
            // header; sections of 3 and 0 rows give 3+1+0+1 = 5.
            count += adapter.getCount() + 1;
        }
        return count;
    }

    /** The section holding the position, and the position within it (-1 = its header), as {section, row}. */
    private int[] locate(int position) {
        for (int i = 0; i < sections.size(); i++) {
            int size = sections.get(i).getCount() + 1;
            // With sections of 2 and 3 rows, position 4 skips the first section (size 3) and
            // becomes 1 in the second, giving {1, 0}, its first row; position 3 becomes 0 and
            // gives {1, -1}, its header.
            if (position < size) {
                return new int[] {i, position - 1};
            }
            position -= size;
        }
        // Reached for a position at or past getCount(), and for every position when no section was
        // added.
        throw new IndexOutOfBoundsException();
    }

    @Override
    public Object getItem(int position) {
        int[] place = locate(position);
        return place[1] < 0 ? null : sections.get(place[0]).getItem(place[1]);
    }

    @Override
    public long getItemId(int position) {
        // Positions double as ids, so an id changes whenever an earlier section grows or shrinks.
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // Two types keep header views apart from row views when the list recycles, so the header
        // branch of getView only ever gets a header view to cast.
        return 2;
    }

    @Override
    public int getItemViewType(int position) {
        return locate(position)[1] < 0 ? TYPE_HEADER : TYPE_ROW;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        // Disabled headers cannot be clicked, which keeps getItem's null for a header away from
        // click handlers.
        return getItemViewType(position) == TYPE_ROW;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        int[] place = locate(position);
        if (place[1] >= 0) {
            return sections.get(place[0]).getView(place[1], convertView, parent);
        }
        TextView header = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(context).inflate(headerLayoutId, parent, false));
        header.setText(headers.get(place[0]));
        header.setBackgroundColor(sectionBarColor);
        header.setTextColor(sectionTextColor);
        return header;
    }
}
