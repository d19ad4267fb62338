/*
 * Tests MainView's start, the tab bar, the More tab, loading another app, and screen restarts,
 * mostly through the base class helpers startApp, click, open and nextStarted. Tabs are found by
 * the labels read from the navigation container, so tab lookups follow the bar's child order.
 * Server failure is provoked by pointing the prisalor.server system property at a port with no
 * listener. The last test runs screens through a pause, stop and restart before their load ends,
 * then checks they show their content.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.TextView;

import com.prisalor.api.CachingManager;
import com.prisalor.layout.R;
import com.prisalor.layout.views.ContactListActivity;
import com.prisalor.layout.views.EventActivity;
import com.prisalor.layout.views.HomeView;
import com.prisalor.layout.views.LoadAppView;
import com.prisalor.layout.views.MainView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

/**
 * The start (MainView), the tab bar, the More tab, loading another app, the restart of a screen opened
 * with an empty cache, and screens left while they load.
 */
public class StartAppTest extends AppTestCase {

    @Test
    public void startPutsFourTabsAndMoreInTheBarOpensTheFirstAndFinishes() throws Exception {
        // MainView is opened from its bare intent. It is expected to start the first tab and then
        // finish.
        MainView main = open(new Intent(RuntimeEnvironment.getApplication(), MainView.class));
        Intent first = nextStarted();
        assertEquals(HomeView.class.getName(), first.getComponent().getClassName());
        assertTrue(main.isFinishing());
        // The bar holds four tabs followed by More.
        assertEquals("[Home, Messages, Menu, Events, More]", tabLabels(open(first)).toString());
    }

    @Test
    public void serverThatDoesNotAnswerGivesConnectionFailureToast() throws Exception {
        // Port 0 makes the system pick a free port. Closing the socket leaves that port with
        // nothing listening.
        ServerSocket socket = new ServerSocket(0);
        socket.close();
        System.setProperty("prisalor.server", "http://127.0.0.1:" + socket.getLocalPort());
        open(new Intent(RuntimeEnvironment.getApplication(), MainView.class));
        // The toast arrives asynchronously, so the test polls for it.
        waitForToast(R.string.server_connection_failure);
    }

    @Test
    public void tabTapOpensItsScreenWithItsTabMarked() throws Exception {
        Activity home = startApp();
        // The tab helper finds each tab by its label within the bar.
        assertTrue(tab(home, "Home").isSelected());
        Activity events = open(click(home, "Events"));
        assertTrue(events instanceof EventActivity);
        assertTrue(tab(events, "Events").isSelected());
        assertFalse(tab(events, "Home").isSelected());
    }

    @Test
    public void moreShowsTheOtherTabsAsButtonsWithIconAndOpensThem() throws Exception {
        final Activity more = open(click(startApp(), "More"));
        assertTrue(tab(more, "More").isSelected());
        Button locations = (Button) find(more.getWindow().getDecorView(), "Locations");
        // Index 1 of the compound drawables is the top one, so the icon must sit above the label.
        assertNotNull(locations.getCompoundDrawables()[1]);
        // its background comes from an https URL of another host, rewritten to the content server
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return more.findViewById(R.id.more_root_layout).getBackground() != null;
            }
        });
        locations.performClick();
        assertEquals(ContactListActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void loadAppRestartsTheStartWithTheCodeAndRefusesAnEmptyOne() throws Exception {
        Activity more = open(click(startApp(), "More"));
        GridView grid = (GridView) more.findViewById(R.id.tab_gallery_view);
        // The grid scrolls to its last cell, and the looper is idled so that cell exists before it
        // is searched for by text.
        grid.setSelection(grid.getCount() - 1);
        shadowOf(Looper.getMainLooper()).idle();
        find(grid, "Other App").performClick();
        LoadAppView load = open(nextStarted());
        // The code field is still empty here, so loading should only show the notification toast.
        load.findViewById(R.id.load_demo_button).performClick();
        assertEquals(load.getString(R.string.load_demo_notification), ShadowToast.getTextOfLatestToast());

        EditText code = (EditText) load.findViewById(R.id.demo_code_edittext);
        code.setText("otherapp");
        // The Enter key submits the code in place of a button.
        code.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_ENTER));
        Intent restart = nextStarted();
        assertEquals(MainView.class.getName(), restart.getComponent().getClassName());
        assertTrue(load.isFinishing());
        // Opening the restart intent is what stores the new code, which the cache then reports.
        open(restart);
        assertEquals("otherapp", CachingManager.instance().getAppCode());
    }

    @Test
    public void screenOpenedWithEmptyCacheRestartsTheApp() throws Exception {
        // The screen opens without startApp, so the cache is empty. The screen should hand off to
        // MainView and finish.
        Activity events = open(new Intent(RuntimeEnvironment.getApplication(), EventActivity.class)
                .putExtra("TAB_UNIQUE_ID", 4L));
        assertEquals(MainView.class.getName(), nextStarted().getComponent().getClassName());
        assertTrue(events.isFinishing());
    }

    @Test
    public void screensLeftWhileLoadingLoadWhenTheUserComesBack() throws Exception {
        // Each screen is left while it loads and then reopened. The check is that its own content
        // still appears afterwards.
        Activity more = leftWhileLoadingAndBack(click(startApp(), "More"));
        FanWallTest.assertShown(more, "Locations");
        FanWallTest.assertShown(leftWhileLoadingAndBack(click(more, "Counter")), "Cakes");
        FanWallTest.assertShown(leftWhileLoadingAndBack(click(more, "Email Photo")), "Send us a photo of your visit.");
        FanWallTest.assertShown(leftWhileLoadingAndBack(click(more, "Around Us")), "Shops");
        FanWallTest.assertShown(leftWhileLoadingAndBack(click(open(click(more, "Locations")), "12 Harbour Street Unit 2")),
                "Harbour Street");
        GalleryTest.loaded(leftWhileLoadingAndBack(click(more, "Gallery")), R.id.gallery_view);
    }

    /** Opens the screen, which the user leaves (Home) before its load ends and then opens again. */
    private static Activity leftWhileLoadingAndBack(Intent intent) throws Exception {
        // The activity class is resolved from the intent's component so Robolectric can build it.
        Class<? extends Activity> type = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        // Pause and stop stand for pressing Home, and restart, resume and visible stand for coming
        // back.
        return Robolectric.buildActivity(type, intent).create().start().resume()
                .pause().stop().restart().resume().visible().get();
    }

    private static void waitForToast(final int text) throws Exception {
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The latest toast text is compared with the resolved string on every poll.
                return RuntimeEnvironment.getApplication().getString(text).equals(ShadowToast.getTextOfLatestToast());
            }
        });
    }

    private static ViewGroup tabBar(Activity screen) {
        return (ViewGroup) screen.findViewById(R.id.navigation_tab_container);
    }

    /**
     * Labels are read in child order. An absent label gives indexOf -1, and getChildAt(-1) then
     * returns null.
     */
    private static List<String> tabLabels(Activity screen) {
        List<String> labels = new ArrayList<String>();
        for (int i = 0; i < tabBar(screen).getChildCount(); i++) {
            labels.add(((TextView) tabBar(screen).getChildAt(i).findViewById(R.id.navigation_text_view)).getText().toString());
        }
        return labels;
    }

    private static View tab(Activity screen, String label) {
        return tabBar(screen).getChildAt(tabLabels(screen).indexOf(label));
    }
}
