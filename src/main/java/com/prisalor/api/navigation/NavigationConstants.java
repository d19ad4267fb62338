/*
 * Holds string keys for the app's screens: each constant is the canonical class name of the
 * activity class that shows that screen, so code can name a destination screen by a plain string.
 */
package com.prisalor.api.navigation;

import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.InfoDetailActivity;
import com.prisalor.layout.views.InfoItemActivity;
import com.prisalor.layout.views.MenuActivity;
import com.prisalor.layout.views.MenuItemActivity;
import com.prisalor.layout.views.MenuItemDetailActivity;
import com.prisalor.layout.views.MoreView;
import com.prisalor.layout.views.WebActivity;

public interface NavigationConstants {

    /**
     * getCanonicalName gives the fully qualified dotted name, for example
     * com.prisalor.layout.views.HomeView. Each value is computed once, when the interface is
     * initialised, so the keys follow the classes if they are renamed or moved.
     */
    public static final String HOME_VIEW = HomeView.class.getCanonicalName();
    public static final String MORE_VIEW = MoreView.class.getCanonicalName();
    public static final String WEB_VIEW = WebActivity.class.getCanonicalName();
    public static final String MENU_SECTION_VIEW = MenuActivity.class.getCanonicalName();
    public static final String MENU_SECTION_ITEM_VIEW = MenuItemActivity.class.getCanonicalName();
    public static final String MENU_SECTION_ITEM_DETAIL_VIEW = MenuItemDetailActivity.class.getCanonicalName();
    public static final String INFO_ITEM_VIEW = InfoItemActivity.class.getCanonicalName();
    public static final String INFO_DETAIL_VIEW = InfoDetailActivity.class.getCanonicalName();

}
