package com.prisalor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;

public class FanWallScratchTest extends AppTestCase {
    static void dump(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " shown=" + v.isShown() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : ""));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) dump(((ViewGroup) v).getChildAt(i), ind + " ");
    }
    @Test
    public void dumpMore() throws Exception {
        Activity first = startApp();
        System.out.println("FIRST " + first);
        dump(first.getWindow().getDecorView(), "");
        Activity more = open(click(first, first.getString(com.prisalor.layout.R.string.more)));
        Thread.sleep(2000);
        shadowOf(android.os.Looper.getMainLooper()).idle();
        System.out.println("MORE " + more);
        dump(more.getWindow().getDecorView(), "");
    }
    static org.robolectric.shadows.ShadowLooper shadowOf(android.os.Looper l) { return org.robolectric.Shadows.shadowOf(l); }
}
