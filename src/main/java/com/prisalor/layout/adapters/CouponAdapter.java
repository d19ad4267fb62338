package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.CouponItem;

import java.util.List;

/**
 * Rows of the coupons lists: the title and the coupon's state (check-ins still needed, unlocked,
 * or redeemed). A redeemed coupon that is not reusable (disabled) cannot be opened.
 */
public class CouponAdapter extends RowAdapter<CouponItem> {

    public CouponAdapter(Context context, List<CouponItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    /**
     * Returning false makes the list ask isEnabled for each row, so redeemed coupons can't be
     * clicked.
     */
    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    @Override
    public boolean isEnabled(int position) {
        return getItem(position).isEnabled();
    }

    @Override
    protected void bind(View row, CouponItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.coupon_text, item.getTitle(), item.getItemTextColor());
        String state;
        // The disabled check comes first, so a redeemed coupon shows "redeemed" even with
        // check-ins still set.
        if (!item.isEnabled()) {
            state = getContext().getString(R.string.redeemed);
        } else if (item.getCheckinTarget() > 0) {
            state = getContext().getString(R.string.coupons_description_format, item.getCheckinTarget());
        } else {
            state = getContext().getString(R.string.unlocked);
        }
        setText(row, R.id.checkin_text, state, item.getItemTextColor());
        // Also set on the row view, which is reused, so a row recycled from a redeemed coupon is
        // re-enabled.
        row.setEnabled(item.isEnabled());
    }
}
