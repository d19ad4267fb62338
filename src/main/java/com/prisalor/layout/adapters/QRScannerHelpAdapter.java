/*
 * Binds each help step to a qr_scanner_help_row, numbering it from its list position and showing
 * its text in the item's colors.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.CommonListEntity;

import java.util.List;

/** The numbered steps of the QR scanner's help. */
public class QRScannerHelpAdapter extends RowAdapter<CommonListEntity> {

    public QRScannerHelpAdapter(Context context, List<CommonListEntity> items) {
        super(context, items, R.layout.qr_scanner_help_row);
    }

    @Override
    protected void bind(View row, CommonListEntity item, int position) {
        row.setBackgroundColor(item.getItemColor());
        // Positions start at 0, so the first step reads "1." and the fifth "5.".
        setText(row, R.id.help_position_text, (position + 1) + ".", item.getItemTextColor());
        setText(row, R.id.help_description_text, item.getText(), item.getItemTextColor());
    }
}
