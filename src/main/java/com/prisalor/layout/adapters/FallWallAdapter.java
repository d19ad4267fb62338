package com.prisalor.layout.adapters;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.prisalor.layout.R;
import com.prisalor.model.FanWallComment;
import com.prisalor.utils.ImageUtils;

import java.util.List;

/**
 * Rows of the fan wall: author picture and name, comment, when it was posted, and, on the top
 * level (where a comment opens its replies), the number of replies.
 */
public class FallWallAdapter extends RowAdapter<FanWallComment> {
    private final boolean isTopLevel;

    public FallWallAdapter(Context context, List<FanWallComment> items, int rowLayoutId, boolean isTopLevel) {
        super(context, items, rowLayoutId);
        this.isTopLevel = isTopLevel;
    }

    @Override
    protected void bind(View row, FanWallComment item, int position) {
        setText(row, R.id.fan_wall_name, item.getName(), 0);
        setText(row, R.id.fan_wall_comment, item.getComment(), 0);
        setText(row, R.id.fan_wall_time_ago, item.getDate(), 0);
        // setText returns the view, so the visibility can be chained. The reply count shows only
        // on the top level.
        setText(row, R.id.fan_wall_comment_replies, String.valueOf(item.getReplies()), 0)
                .setVisibility(isTopLevel ? View.VISIBLE : View.GONE);
        ImageView image = (ImageView) row.findViewById(R.id.fan_wall_comment_item_image);
        // Rows are reused, so the old picture is cleared first. Otherwise a row keeps the previous
        // comment's picture until the download ends, or for good when there is no image.
        image.setImageDrawable(null);
        if (item.getImage() != null) {
            ImageUtils.download(item.getImage(), image, true);
        }
    }
}
