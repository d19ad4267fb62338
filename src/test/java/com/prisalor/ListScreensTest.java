/*
 * Tests the list tabs: messages, menu, events, locations, feeds and info. It compares each list's
 * rows, as rendered by its adapter, with the sample app's data, then follows clicks to the detail
 * screens and checks the intent extras and the shown HTML. The messages test serves an edited copy
 * of the sample data from its own ContentServer and drives MessagesService until it posts a
 * notification. A second service test counts live timer threads. The helpers list, rows, texts and
 * press are package-visible so other tests can read lists and button intents the same way.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TableLayout;
import android.widget.TextView;

import com.prisalor.api.CachingManager;
import com.prisalor.api.MessagesService;
import com.prisalor.layout.R;
import com.prisalor.layout.views.ContactActivity;
import com.prisalor.layout.views.EventDetailActivity;
import com.prisalor.layout.views.InfoDetailActivity;
import com.prisalor.layout.views.InfoItemActivity;
import com.prisalor.layout.views.MenuActivity;
import com.prisalor.layout.views.MenuItemActivity;
import com.prisalor.layout.views.MenuItemDetailActivity;
import com.prisalor.layout.views.MessageView;
import com.prisalor.layout.views.RssDetailActivity;
import com.prisalor.model.LocationItem;

import contentserver.ContentServer;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Field;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.concurrent.Callable;

/** The list tabs: messages (with the new-message notification), menu, events, locations, feeds and info. */
public class ListScreensTest extends AppTestCase {

    /**
     * JUnit gives each test a fresh folder and deletes it afterwards, so edited data never
     * outlives the test.
     */
    @Rule
    public TemporaryFolder folder = new TemporaryFolder();

    /**
     * The three messages are dated in this order: OLD on 20 May, NEWER on 1 June and NEWEST on 8
     * June.
     */
    private static final String OLD = "{\"title\":\"Closed on the bank holiday\",\"date\":\"2012-05-20 18:00:00\"}";
    private static final String NEWER = "{\"title\":\"Our summer menu starts on Monday\",\"date\":\"2012-06-01 09:30:00\"}";
    private static final String NEWEST = "{\"title\":\"Tasting menu tonight\",\"date\":\"2012-06-08 12:00:00\"}";

    @Test
    public void messagesNewestFirstAndNotificationOfANewOneOpensThem() throws Exception {
        // A copy of the sample app whose messages the test changes, served oldest first.
        File data = new File(folder.getRoot(), "sampleapp");
        // The copy lets the test rewrite messages.json without touching the shared sample data.
        copy(new File("stubs/server/data/sampleapp"), data);
        File messages = new File(data, "messages.json");
        // Written oldest first, so the newest-first order seen later must come from the app.
        write(messages, "[" + OLD + "," + NEWER + "]");
        // Started on port 0, and the port it reports is then used in the server address.
        ContentServer server = ContentServer.start(0, folder.getRoot());
        System.setProperty("prisalor.server", "http://127.0.0.1:" + server.getPort());
        try {
            Activity home = startApp();
            // Starting the app also starts the messages service, and its intent is kept to start a
            // second instance below.
            Intent serviceIntent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
            assertEquals(MessagesService.class.getName(), serviceIntent.getComponent().getClassName());

            List<String> rows = rows(list(openTab(home, "Messages")));
            assertTrue(rows.get(0).startsWith("Our summer menu starts on Monday / "));
            assertTrue(rows.get(1).startsWith("Closed on the bank holiday / "));

            // Adds one message newer than all the others, so the next poll finds exactly one new
            // one.
            write(messages, "[" + OLD + "," + NEWER + "," + NEWEST + "]");
            MessagesService service = Robolectric.buildService(MessagesService.class, serviceIntent)
                    .create().startCommand(0, 1).get();
            final NotificationManager notifications = (NotificationManager)
                    RuntimeEnvironment.getApplication().getSystemService(Context.NOTIFICATION_SERVICE);
            // The service's first poll comes 30 s after its start.
            long end = System.currentTimeMillis() + 45000;
            // Idling the main looper runs work posted to it, such as posting the notification. The
            // 50 ms sleep gives the timer thread time to poll.
            while (shadowOf(notifications).getAllNotifications().isEmpty() && System.currentTimeMillis() < end) {
                shadowOf(Looper.getMainLooper()).idle();
                Thread.sleep(50);
            }
            // The timer is private, so reflection is needed to cancel it. Without this it would
            // keep polling after the test ends.
            Field timer = MessagesService.class.getDeclaredField("pushNotificationTimer");
            timer.setAccessible(true);
            ((Timer) timer.get(service)).cancel();

            // Only the new message is notified. The two messages already shown give none.
            assertEquals(1, shadowOf(notifications).getAllNotifications().size());
            Notification notification = shadowOf(notifications).getAllNotifications().get(0);
            assertEquals("Tasting menu tonight", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
            // The tapped intent is the one saved in the notification's pending intent.
            Intent tapped = shadowOf(notification.contentIntent).getSavedIntent();
            assertEquals(MessageView.class.getName(), tapped.getComponent().getClassName());
            rows = rows(list(open(tapped)));
            assertEquals(3, rows.size());
            // Opening it reloads the list, which now has three rows with the new message on top.
            assertTrue(rows.get(0).startsWith("Tasting menu tonight / "));
        } finally {
            // The server is stopped even when an assertion fails, so its port and thread do not
            // stay in use.
            server.stop();
        }
    }

    @Test
    public void messagesServiceKeepsOnePollerAndStopsItWhenDestroyed() throws Exception {
        // Threads alive before the service starts, so that only timers started since then are
        // counted.
        final List<Thread> before = new ArrayList<Thread>(Thread.getAllStackTraces().keySet());
        // Two start commands on one instance must not add a second poller.
        ServiceController<MessagesService> service = Robolectric.buildService(MessagesService.class, new Intent())
                .create().startCommand(0, 1).startCommand(0, 2);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return newTimers(before) == 1;
            }
        });
        // Destroying the service must end its timer thread too, so the count drops back to 0.
        service.destroy();
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return newTimers(before) == 0;
            }
        });
    }

    /** The timer threads started since then that still run. */
    private static int newTimers(List<Thread> before) {
        int count = 0;
        for (Thread thread : Thread.getAllStackTraces().keySet()) {
            // java.util.Timer names its threads "Timer-" followed by a number, so this matches
            // every timer thread, whoever started it.
            if (thread.getName().startsWith("Timer-") && !before.contains(thread)) {
                count++;
            }
        }
        return count;
    }

    @Test
    public void menuSectionsByGroupLeadToItemsAndTheirDetailPage() throws Exception {
        Activity menu = openTab(startApp(), "Menu");
        ListView sections = list(menu);
        // Groups and their sections appear as one flat list: each group row is followed by its
        // sections.
        assertEquals(Arrays.asList("Food", "Starters", "Mains", "Drinks", "Hot drinks", "Cold drinks"), rows(sections));
        // Row 0 is a group bar and cannot be selected.
        assertFalse(sections.getAdapter().isEnabled(0));
        // Section bar, then odd and even rows, in the app's colours.
        assertEquals(0xFFB5542F, background(sections, 0));
        assertEquals(0xFFF4EFE3, background(sections, 1));
        assertEquals(0xFFFFFFFF, background(sections, 2));
        assertEquals(0xFF333333, ((TextView) sections.getAdapter().getView(1, null, sections)
                .findViewById(R.id.menu_text)).getCurrentTextColor());

        Intent itemsIntent = click(menu, "Starters");
        assertEquals(MenuItemActivity.class.getName(), itemsIntent.getComponent().getClassName());
        Activity items = open(itemsIntent);
        assertEquals(Arrays.asList("Tomato soup / 4.50", "Garlic bread / 3.00"), rows(list(items)));

        Intent detail = click(items, "Garlic bread");
        assertEquals(MenuItemDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertTrue(html(open(detail), R.id.webview).startsWith("<h2>Garlic bread</h2>"));
    }

    @Test
    public void noCategoriesAndNoMenuRowsAreNotClickable() throws Exception {
        startApp();
        // The app code is changed after startup, so the menu screen opened next loads the data of
        // an app with no menu.
        CachingManager.instance().setAppCode("appwithoutmenu");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), MenuActivity.class);
        ListView categories = list(open(intent));
        // The list holds an empty row and then the "no categories" row.
        assertEquals(Arrays.asList("", "no categories"), rows(categories));
        // performItemClick returns false when no item click listener is set, so these rows lead
        // nowhere.
        assertFalse(categories.performItemClick(null, 1, 1));

        // The item screen is opened directly with a menu id, without going through a category row.
        intent = new Intent(RuntimeEnvironment.getApplication(), MenuItemActivity.class).putExtra("MENUITEMID", "399");
        ListView menu = list(open(intent));
        assertEquals(Collections.singletonList("no menu"), rows(menu));
        assertFalse(menu.performItemClick(null, 0, 0));
    }

    @Test
    public void eventsBySectionLeadToTheEventDetail() throws Exception {
        Activity events = openTab(startApp(), "Events");
        assertEquals(Arrays.asList("This week", "Wine tasting evening / Fri 8 June, 7pm", "Live jazz / Sat 9 June, 9pm",
                "Later this month", "Cookery class / Tue 19 June, 6pm", "Summer party / Sat 30 June, 4pm"), rows(list(events)));

        Intent detail = click(events, "Cookery class");
        assertEquals(EventDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The clicked event's id is passed in the intent, and the detail screen loads the event by
        // it.
        assertEquals("503", detail.getStringExtra("EVENTID"));
        Activity screen = open(detail);
        assertTrue(html(screen, R.id.info_item_data).contains("<p>Tue 19 June, 6pm</p>"));
        assertEquals("Cookery class", ((TextView) screen.findViewById(R.id.info_item_text)).getText().toString());
    }

    @Test
    public void locationsListOpensContactScreenWithItsButtons() throws Exception {
        Activity locations = openTab(startApp(), "Locations");
        assertEquals(Arrays.asList("12 Harbour Street Unit 2 / Portsmouth, Hampshire PO1 2AB",
                "3 Market Square / Winchester, Hampshire SO23 9AA"), rows(list(locations)));

        final Activity contact = open(click(locations, "12 Harbour Street Unit 2"));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The contact screen fills in after its own load, so the title shows that load has
                // ended.
                return "Harbour Street".equals(text(contact, R.id.title_label));
            }
        });
        assertEquals("12 Harbour Street Unit 2 Portsmouth, Hampshire PO1 2AB", text(contact, R.id.address_label));
        assertEquals("01234 567890", text(contact, R.id.phone_number_label));
        assertEquals("Parking behind the building.", text(contact, R.id.comments_label));
        TableLayout hours = (TableLayout) contact.findViewById(R.id.opening_times_layout);
        // Each opening-times row has a day cell and a time cell. A row with only one text, such as
        // "Sun / 10am", still reads as two cells.
        assertEquals(Arrays.asList("Mon-Fri / 8am to 6pm", "Sat / 9am to 4pm", "Sun / 10am"),
                Arrays.asList(texts(hours.getChildAt(0)), texts(hours.getChildAt(1)), texts(hours.getChildAt(2))));

        // The shown number 01234 567890 is dialled as +441234567890.
        assertEquals(Uri.parse("tel:+441234567890"), press(contact, R.id.call_us_button).getData());
        // The map intent repeats the coordinates as its query.
        assertEquals(Uri.parse("geo:50.7989,-1.0912?q=50.7989,-1.0912"), press(contact, R.id.view_map_button).getData());
        assertEquals(Uri.parse("http://www.example.com/harbour"), press(contact, R.id.view_website_button).getData());
        Intent email = press(contact, R.id.email_us_button);
        assertEquals(Intent.ACTION_SEND, email.getAction());
        assertEquals("harbour@example.com", email.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
    }

    @Test
    public void singleLocationOpensItsContactScreenDirectly() throws Exception {
        Activity home = startApp();
        LocationItem only = new LocationItem();
        only.setId("402");
        // With exactly one cached location, the tab goes straight to that location's contact
        // screen instead of showing a list.
        CachingManager.instance().setLocationList(new ArrayList<LocationItem>(Collections.singletonList(only)));
        Activity locations = openTab(home, "Locations");
        Intent contact = nextStarted();
        assertEquals(ContactActivity.class.getName(), contact.getComponent().getClassName());
        assertEquals("402", contact.getStringExtra("LOCATION_ID"));
        // The locations screen finishes itself once it has forwarded, so Back does not return to
        // it.
        assertTrue(locations.isFinishing());
    }

    @Test
    public void feedItemsBySectionOpenTheirDescription() throws Exception {
        Activity feed = openTab(startApp(), "News");
        // Feed sections come first, each followed by its items with their dates.
        assertEquals(Arrays.asList("News", "New opening hours / 2012-06-01", "Harbour Street refit / 2012-05-15",
                "Recipes", "Strawberry tart / 2012-05-10", "Iced coffee / 2012-05-02"), rows(list(feed)));

        Intent detail = click(feed, "Strawberry tart");
        assertEquals(RssDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The detail screen shows the item's description HTML as it was given.
        assertEquals("<p>Pastry, cream and fresh strawberries.</p>", html(open(detail), R.id.webview));
    }

    @Test
    public void infoSectionsLeadToItemsAndTheItemDetail() throws Exception {
        Activity info = openTab(startApp(), "Info");
        // Section rows and item rows appear together in one list, as in the menu.
        assertEquals(Arrays.asList("Company", "About us", "People", "Help", "Opening hours", "Allergies"), rows(list(info)));

        Intent itemsIntent = click(info, "About us");
        assertEquals(InfoItemActivity.class.getName(), itemsIntent.getComponent().getClassName());
        Activity items = open(itemsIntent);
        assertEquals(Arrays.asList("Our story", "Our values"), rows(list(items)));

        Intent detail = click(items, "Our story");
        assertEquals(InfoDetailActivity.class.getName(), detail.getComponent().getClassName());
        Activity screen = open(detail);
        assertTrue(html(screen, R.id.info_item_data).contains("Everything about our story."));
        // The detail screen shows an image as well as the HTML text.
        assertNotNull(((ImageView) screen.findViewById(R.id.info_item_image)).getDrawable());
    }

    // ---- helpers, also used by CouponsTest

    /** The screen's list once its adapter is set. */
    static ListView list(Activity screen) throws Exception {
        final ListView list = (ListView) screen.findViewById(R.id.list_view);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The adapter is set only after the screen's load, so its presence means the rows
                // are ready.
                return list.getAdapter() != null;
            }
        });
        return list;
    }

    /** Each row's shown texts, joined by " / ". */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        for (int i = 0; i < list.getCount(); i++) {
            // Each row is built anew with no view to reuse, so the result covers every row, not
            // only those on screen.
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    static String texts(View view) {
        // Both GONE and INVISIBLE views give an empty string, so hidden parts never reach the row
        // text.
        if (view.getVisibility() != View.VISIBLE) {
            return "";
        }
        if (view instanceof TextView) {
            return ((TextView) view).getText().toString();
        }
        String all = "";
        // Views other than TextView and ViewGroup give an empty string.
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            String text = texts(((ViewGroup) view).getChildAt(i));
            // Empty child texts add nothing, so no doubled separators appear. For example, "Tomato
            // soup", "" and "4.50" give "Tomato soup / 4.50".
            all += all.length() > 0 && text.length() > 0 ? " / " + text : text;
        }
        return all;
    }

    private static int background(ListView list, int position) {
        // Assumes the row's background is a plain colour, and throws ClassCastException if it is
        // not.
        return ((ColorDrawable) list.getAdapter().getView(position, null, list).getBackground()).getColor();
    }

    static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** Clicks the button and returns the intent it started. */
    static Intent press(Activity screen, int id) throws Exception {
        // The click must start an activity, because the started intent is read at once.
        screen.findViewById(id).performClick();
        return nextStarted();
    }

    /** The HTML the web view was given, once it has some. */
    private static String html(Activity screen, int id) throws Exception {
        final WebView web = (WebView) screen.findViewById(id);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The screen may load its HTML after it opens, so the test waits for the first
                // loadDataWithBaseURL call.
                return shadowOf(web).getLastLoadDataWithBaseURL() != null;
            }
        });
        return shadowOf(web).getLastLoadDataWithBaseURL().data;
    }

    private static void copy(File from, File to) throws Exception {
        // Files.copy refuses an existing target, so the copy must go into a fresh folder.
        to.mkdirs();
        for (File file : from.listFiles()) {
            if (file.isDirectory()) {
                copy(file, new File(to, file.getName()));
            } else {
                Files.copy(file.toPath(), new File(to, file.getName()).toPath());
            }
        }
    }

    private static void write(File file, String text) throws Exception {
        FileOutputStream out = new FileOutputStream(file);
        // Overwrites the whole file, so the server's next read sees only the new list.
        out.write(text.getBytes("UTF-8"));
        out.close();
    }
}
