package com.prisalor.widgets;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/** The gallery tab's coverflow: a horizontal strip of images, declared in gallery_layout. */
@SuppressWarnings("deprecation")
public class TabGallery extends Gallery {

    /**
     * The (Context, AttributeSet) constructor is the one layout inflation calls.
     */
    public TabGallery(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
