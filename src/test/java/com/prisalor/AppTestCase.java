package com.prisalor;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.prisalor.api.CachingManager;
import com.prisalor.layout.views.MainView;
import com.prisalor.storage.StorageKeeper;

import contentserver.ContentServer;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.util.concurrent.Callable;

/**
 * Base of the screen tests: the content server replacement with the sample app runs in-process on a free port,
 * prisalor.server points the app at it, and the helpers drive the screens as a user would.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {

    protected static ContentServer server;

    @Before
    public void pointAppAtServer() throws Exception {
        // Started once and kept in a static, so every test in the run shares one server; port 0
        // picks a free port.
        if (server == null) {
            server = ContentServer.start(0, new File("stubs/server/data"));
        }
        // Set before each test because the port is only known once the server runs.
        System.setProperty("prisalor.server", "http://127.0.0.1:" + server.getPort());
        // Cleared so content one test loaded never feeds the next.
        CachingManager.instance().clearCache();
        // the app's state lives in statics, which outlive the test's application
        StorageKeeper.init(RuntimeEnvironment.getApplication());
    }

    /** Idles the main looper until the condition holds (requests run on worker threads); fails after 10 s. */
    protected static void waitFor(Callable<Boolean> condition) throws Exception {
        // The condition is checked after each idle, so one already true returns after a single
        // idle.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.call()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting");
            }
            // Gives worker threads time to finish before the next idle.
            Thread.sleep(10);
        }
    }

    /** Idles the main looper until an activity is started, and returns its intent. */
    protected static Intent nextStarted() throws Exception {
        final Intent[] started = new Intent[1];
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // Each call takes the intent off the queue, so one started activity is returned
                // once.
                started[0] = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
                return started[0] != null;
            }
        });
        return started[0];
    }

    /** Creates, starts and resumes the activity the intent names, as Android would. */
    @SuppressWarnings("unchecked")
    protected static <T extends Activity> T open(Intent intent) throws Exception {
        // The intent must name its component; an implicit one has none.
        Class<T> type = (Class<T>) Class.forName(intent.getComponent().getClassName());
        // setup creates, starts and resumes the activity, as in a real launch.
        T activity = Robolectric.buildActivity(type, intent).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return activity;
    }

    /** Starts the app from its launcher intent and returns the first tab's screen. */
    protected static <T extends Activity> T startApp() throws Exception {
        Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
        // Falls back to MainView when no launcher intent resolves for the package.
        if (launcher == null) {
            launcher = new Intent(RuntimeEnvironment.getApplication(), MainView.class);
        }
        open(launcher);
        // The launcher screen starts the first tab's screen rather than showing it.
        return open(nextStarted());
    }

    /** Opens the tab with this label from the tab bar of the given screen, through the More tab when it is there. */
    protected static <T extends Activity> T openTab(Activity screen, String label) throws Exception {
        // A label not shown on the tab bar means the tab sits behind More.
        if (find(screen.getWindow().getDecorView(), label) == null) {
            screen = open(click(screen, screen.getString(com.prisalor.layout.R.string.more)));
        }
        return open(click(screen, label));
    }

    /** Clicks the view showing this text (a list or grid row through its adapter view), returns the started intent. */
    protected static Intent click(Activity screen, String text) throws Exception {
        final Activity activity = screen;
        final String wanted = text;
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                if (find(activity.getWindow().getDecorView(), wanted) != null) {
                    return true;
                }
                // reveal only scrolls; the next round's idle builds the row, and the next find
                // sees it.
                reveal(activity.getWindow().getDecorView(), wanted);
                return false;
            }
        });
        View view = find(screen.getWindow().getDecorView(), text);
        // Walks up to the first clickable ancestor or adapter view row, stopping at the root,
        // whose parent is not a View.
        for (View child = view; child.getParent() instanceof View; child = (View) child.getParent()) {
            if (child.isClickable()) {
                child.performClick();
                return nextStarted();
            }
            // A row in a list or grid is clicked through its adapter view, so its item click
            // listener runs.
            if (child.getParent() instanceof AdapterView) {
                AdapterView<?> list = (AdapterView<?>) child.getParent();
                int position = list.getPositionForView(child);
                list.performItemClick(child, position, list.getItemIdAtPosition(position));
                return nextStarted();
            }
        }
        // Neither a clickable ancestor nor a row was found: the view itself is clicked.
        view.performClick();
        return nextStarted();
    }

    /** Scrolls a list or grid to the item showing this text, for a row that is not built yet. */
    private static void reveal(View root, String text) {
        if (root instanceof AdapterView && ((AdapterView<?>) root).getAdapter() != null) {
            AdapterView<?> list = (AdapterView<?>) root;
            for (int i = 0; i < list.getAdapter().getCount(); i++) {
                Object item = list.getAdapter().getItem(i);
                // A TextView item is matched by its text, any other item by String.valueOf.
                if (text.equals(item instanceof TextView ? ((TextView) item).getText().toString() : String.valueOf(item))) {
                    list.setSelection(i);
                    return;
                }
            }
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                reveal(((ViewGroup) root).getChildAt(i), text);
            }
        }
    }

    /** The first shown view under root whose text is exactly this, or null. */
    protected static View find(View root, String text) {
        // isShown keeps hidden tab content and collapsed views from matching.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())
                && root.isShown()) {
            return root;
        }
        if (root instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) root;
            for (int i = 0; i < group.getChildCount(); i++) {
                View found = find(group.getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
