/*
 * Binds each LocationItem into a list row, setting the row background and drawing both address
 * lines in the item's text colour.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.LocationItem;
import com.prisalor.utils.StringUtils;

import java.util.List;

/** Rows of the locations list: street address, then city, state and zip. */
public class ContactListAdapter extends RowAdapter<LocationItem> {

    public ContactListAdapter(Context context, List<LocationItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, LocationItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.location_address_text, join(item.getAddress1(), item.getAddress2(), " "), item.getItemTextColor());
        // For city Austin, state TX and zip 78701 this gives "Austin, TX 78701"; with no city it
        // is "TX 78701", and with no state "Austin, 78701".
        String city = join(item.getCity(), join(item.getState(), item.getZip(), " "), ", ");
        setText(row, R.id.location_city_text, city, item.getItemTextColor());
    }

    /**
     * Adds the separator only when StringUtils.isEmpty reports both parts present; a missing first
     * part yields the second, or "" when that is null.
     */
    private static String join(String first, String second, String separator) {
        if (StringUtils.isEmpty(first)) {
            return second == null ? "" : second;
        }
        return StringUtils.isEmpty(second) ? first : first + separator + second;
    }
}
