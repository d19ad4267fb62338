/*
 * Binds each message to a row: background and text in the item's colors, plus its send time
 * formatted for the device's default locale.
 */
package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;

import com.prisalor.layout.R;
import com.prisalor.model.MessageItem;

import java.text.DateFormat;
import java.util.List;

/** Rows of the messages tab: the message text and when it was sent. */
public class MessageAdapter extends RowAdapter<MessageItem> {

    public MessageAdapter(Context context, List<MessageItem> items, int rowLayoutId) {
        super(context, items, rowLayoutId);
    }

    @Override
    protected void bind(View row, MessageItem item, int position) {
        row.setBackgroundColor(item.getItemColor());
        setText(row, R.id.message_text, item.getTitle(), item.getItemTextColor());
        // A message without a date shows an empty string, so a recycled row never keeps an earlier
        // message's date; otherwise it uses the locale's medium date style followed by its short
        // time style.
        String date = item.getDate() == null ? ""
                : DateFormat.getDateTimeInstance(DateFormat.MEDIUM, DateFormat.SHORT).format(item.getDate());
        setText(row, R.id.message_date_text, date, item.getItemTextColor());
    }
}
