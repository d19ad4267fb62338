package com.prisalor;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;
import org.junit.Test;

public class ZzServerScratchTest extends AppTestCase {
    @Test
    public void dump() throws Exception {
        Activity first = startApp();
        System.out.println("FIRST " + first.getClass());
        print(first.getWindow().getDecorView(), "");
        Activity more = open(click(first, "More"));
        System.out.println("MORE " + more.getClass());
        print(more.getWindow().getDecorView(), "");
    }
    static void print(View v, String ind) {
        System.out.println(ind + v.getClass().getSimpleName() + " shown=" + v.isShown() + (v instanceof TextView ? " '" + ((TextView) v).getText() + "'" : "") + " clickable=" + v.isClickable());
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) print(((ViewGroup) v).getChildAt(i), ind + "  ");
    }
}
