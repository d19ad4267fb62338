/*
 * Runs the form screens end to end under Robolectric. Each test starts the app, opens a tab, fills
 * or presses views, and then checks one of three things: the toast, the intent the screen started,
 * or the sign-up the test server recorded. Toasts are read through toast(), which clears them, so
 * each check sees only what the action just before it showed. Screens that load in the background
 * are awaited with waitFor on a condition over their views. The e-mail photo test registers
 * MediaProvider under the media store authority, so the screen's provider calls and queries reach
 * it.
 */
package com.prisalor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.provider.OpenableColumns;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.prisalor.layout.R;
import com.prisalor.layout.views.FlexibleCounterView;
import com.prisalor.layout.views.MailingListView;
import com.prisalor.layout.views.QRScannerHelpView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Callable;

/** The form screens: mortgage calculator, mailing list, e-mail photo, stat counters and the QR scanner's help. */
public class FormScreensTest extends AppTestCase {

    @Test
    public void mortgageCalculatorGivesMonthlyPaymentAndRejectsBadInput() throws Exception {
        // The expected payment follows the usual annuity formula. With 120000, 12 % a year and 1
        // year, that is 12 payments at a monthly rate of 0.01: 1200 / (1 - 1.01^-12) = 1200 /
        // 0.112551 ≈ 10661.85.
        Activity loan = openTab(startApp(), "Loan");
        fill(loan, R.id.amount_text, "120000");
        fill(loan, R.id.term_text, "1");
        fill(loan, R.id.rate_text, "12");
        loan.findViewById(R.id.calculate_button).performClick();
        assertEquals("10661.85", text(loan, R.id.each_month_text));

        // An empty term is refused with its own message, before any number check.
        fill(loan, R.id.term_text, "");
        loan.findViewById(R.id.calculate_button).performClick();
        assertEquals(loan.getString(R.string.field_not_filled_message), toast());
        // A term of 51 is refused with the same message as a malformed number, not a separate
        // range message.
        fill(loan, R.id.term_text, "51");
        loan.findViewById(R.id.calculate_button).performClick();
        assertEquals(loan.getString(R.string.number_incorrect_format_message), toast());
        fill(loan, R.id.term_text, "1.2.3");
        loan.findViewById(R.id.calculate_button).performClick();
        assertEquals(loan.getString(R.string.number_incorrect_format_message), toast());
        // The refused inputs leave the last good result shown, so a failed click never clears or
        // changes it.
        assertEquals("10661.85", text(loan, R.id.each_month_text));
    }

    @Test
    public void mailingListStoresNameAndEmail() throws Exception {
        final Activity list = openTab(startApp(), "Mailing List");
        fill(list, R.id.user_name_text, "Ann Lee");
        list.findViewById(R.id.join_button).performClick();
        // The e-mail field is still empty here, so the join is refused before any request is sent.
        assertEquals(list.getString(R.string.field_not_filled_message), toast());

        fill(list, R.id.user_email_text, "ann@example.com");
        list.findViewById(R.id.join_button).performClick();
        // The screen finishes only after the join has succeeded, so waiting for isFinishing also
        // waits for the request to end.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return list.isFinishing();
            }
        });
        assertEquals(list.getString(R.string.mailing_list_add_success), toast());
        List<Map<String, String>> signUps = server.getSignUps();
        // The last recorded sign-up is taken, because the server keeps every sign-up it received.
        Map<String, String> signUp = signUps.get(signUps.size() - 1);
        assertEquals("Ann Lee", signUp.get("name"));
        assertEquals("ann@example.com", signUp.get("email"));
        // The app code and tab id come from the sample app the test runs, not from the form.
        assertEquals("sampleapp", signUp.get("app_code"));
        assertEquals("1014", signUp.get("tab_id"));
    }

    @Test
    public void mailingListSaysSoWhenTheServerCannotBeReached() throws Exception {
        Activity list = openTab(startApp(), "Mailing List");
        fill(list, R.id.user_name_text, "Ann Lee");
        fill(list, R.id.user_email_text, "ann@example.com");
        // The server address is switched only after the screen has loaded. The load therefore
        // still works, and only the join request goes to the local address on port 1.
        System.setProperty("prisalor.server", "http://127.0.0.1:1");
        list.findViewById(R.id.join_button).performClick();
        final String failure = list.getString(R.string.mailing_list_add_failure);
        // The failure toast comes from the background request, so the test waits for it instead of
        // reading it at once.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return failure.equals(ShadowToast.getTextOfLatestToast());
            }
        });
        // On failure the screen stays open, so the user can try again.
        assertFalse(list.isFinishing());
    }

    @Test
    public void mailingListPromptOpensTheListOnlyOnce() throws Exception {
        Activity home = startApp();
        // getShownDialogs keeps every dialog shown so far, so the count covers all prompts since
        // the start.
        List<AlertDialog> prompts = prompts();
        assertEquals(1, prompts.size());
        assertEquals(home.getString(R.string.mailing_list_question),
                shadowOf(prompts.get(0)).getMessage().toString());
        // Pressing yes starts the mailing list screen rather than joining directly.
        prompts.get(0).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Intent intent = nextStarted();
        assertEquals(MailingListView.class.getName(), intent.getComponent().getClassName());
        open(intent);
        // The count is still 1 after the list opens, so opening it did not ask the question again.
        assertEquals(1, prompts().size());
    }

    @Test
    public void emailPhotoSendsTheTakenOrChosenPhotoToTheConfiguredAddress() throws Exception {
        final Activity screen = openTab(startApp(), "Email Photo");
        // The description arrives with the screen's load, so its text shows that the load has
        // ended.
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return "Send us a photo of your visit.".equals(text(screen, R.id.email_photo_description));
            }
        });
        // Storage is not mounted yet, so taking a photo only shows the missing-card toast.
        choose(screen, R.id.take_photo_button);
        assertEquals(screen.getString(R.string.sdcard_missed), toast());

        // From here on, media store calls are answered by MediaProvider, including the call that
        // gives back the camera file's uri.
        Robolectric.setupContentProvider(MediaProvider.class, MediaStore.AUTHORITY);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        choose(screen, R.id.take_photo_button);
        Intent camera = nextStarted();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        // A cancelled capture starts nothing, so no mail chooser is opened.
        shadowOf(screen).receiveResult(camera, Activity.RESULT_CANCELED, null);
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        shadowOf(screen).receiveResult(camera, Activity.RESULT_OK, null);
        // After a good capture, the mailed photo is the fixed file in external storage that the
        // camera intent wrote to.
        assertEquals(Uri.fromFile(new File(Environment.getExternalStorageDirectory(), "email_photo_image.jpg")),
                photoOf(nextStarted()));

        choose(screen, R.id.chose_from_library_button);
        // A picked picture is resolved through its DATA column, so the mail carries a file uri for
        // /sdcard/DCIM/visit.jpg.
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(MediaProvider.PICTURE));
        assertEquals(Uri.parse("file:///sdcard/DCIM/visit.jpg"), photoOf(nextStarted()));

        // a picture with no file path (as a documents provider gives): nothing to attach, and no crash
        choose(screen, R.id.chose_from_library_button);
        // For this uri the provider's cursor has no DATA column and no rows.
        shadowOf(screen).receiveResult(nextStarted(), Activity.RESULT_OK, new Intent().setData(MediaProvider.DOCUMENT));
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void counterCountsEachFieldAndEmailsTheCounts() throws Exception {
        final Activity counter = openTab(startApp(), "Counter");
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The counter fields are built from the server's answer, so the test waits until
                // the "Cakes" field is shown.
                return find(counter.getWindow().getDecorView(), "Cakes") != null;
            }
        });
        ViewGroup fields = (ViewGroup) counter.findViewById(R.id.stat_fields_container);
        // The fields keep the server's order: child 0 is coffees and child 1 is cakes.
        View coffees = fields.getChildAt(0);
        View cakes = fields.getChildAt(1);
        coffees.findViewById(R.id.counter_increase_button).performClick();
        coffees.findViewById(R.id.counter_increase_button).performClick();
        // Coffees goes 0 → 1 → 2 → 1. Cakes goes 0 → -1, so a count may drop below zero.
        coffees.findViewById(R.id.counter_decrease_button).performClick();
        cakes.findViewById(R.id.counter_decrease_button).performClick();
        assertEquals("1", ((TextView) coffees.findViewById(R.id.counter_text)).getText().toString());
        assertEquals("-1", ((TextView) cakes.findViewById(R.id.counter_text)).getText().toString());

        counter.findViewById(R.id.email_counter).performClick();
        Intent mail = nextStarted();
        assertEquals("stats@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("Counter", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Each field gives one line of its name and its count, in field order, between a header
        // line and a blank line.
        assertEquals("My counts today:\n\nCoffees        1\nCakes        -1\n\n",
                mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void counterEmailWaitsForTheLoadedCounters() throws Exception {
        Activity home = startApp();
        // Reaches the counter through the More screen: open it, click "Counter", and keep the
        // intent it started.
        Intent intent = click(open(click(home, home.getString(R.string.more))), "Counter");
        // created, started and resumed: its load has not ended yet
        Activity counter = Robolectric.buildActivity(FlexibleCounterView.class, intent).create().start().resume().get();
        counter.findViewById(R.id.email_counter).performClick();
        // The fields are not loaded yet, so pressing e-mail starts nothing. It does not send an
        // empty report.
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
        final ViewGroup fields = (ViewGroup) counter.findViewById(R.id.stat_fields_container);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return fields.getChildCount() > 0;
            }
        });
        // Once the fields exist, the same press starts the send intent.
        counter.findViewById(R.id.email_counter).performClick();
        assertEquals(Intent.ACTION_SEND, nextStarted().getAction());
    }

    @Test
    public void counterWithoutFieldsOnTheServerClosesWithAToast() throws Exception {
        startApp();
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), FlexibleCounterView.class);
        // The tab id is one the server has no stat fields for.
        intent.putExtra("TAB_SPECIAL_ID", "9999");
        final Activity counter = open(intent);
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                return counter.isFinishing();
            }
        });
        // With no fields to show, the screen closes itself and gives the tab-loading failure
        // toast.
        assertEquals(counter.getString(R.string.tab_loading_failure), toast());
    }

    @Test
    public void qrScannerNeedHelpOpensTheHelpList() throws Exception {
        Activity scanner = openTab(startApp(), "QR Reader");
        // The help entry is found by its visible text and clicked, which yields the intent it
        // started.
        Intent intent = click(scanner, scanner.getString(R.string.need_help));
        assertEquals(QRScannerHelpView.class.getName(), intent.getComponent().getClassName());
        final Activity help = open(intent);
        assertEquals(help.getString(R.string.help), text(help, R.id.tab_title_text));
        waitFor(new Callable<Boolean>() {
            public Boolean call() {
                // The help list fills in later, so the test waits for one of its entries before
                // checking another.
                return find(help.getWindow().getDecorView(), help.getString(R.string.display_scanned_code)) != null;
            }
        });
        assertNotNull(find(help.getWindow().getDecorView(), help.getString(R.string.find_qr_code_for_app)));
    }

    /** Presses the e-mail photo button, then this button of the dialog it opens. */
    private static void choose(Activity screen, int buttonId) {
        screen.findViewById(R.id.email_photo_button).performClick();
        // The latest dialog is the source chooser that the e-mail photo button just opened.
        ShadowDialog.getLatestDialog().findViewById(buttonId).performClick();
    }

    /** The photo of the e-mail inside the chooser the screen opened, after checking its address and subject. */
    private static Uri photoOf(Intent chooser) {
        // The screen starts a chooser, and the real mail intent is the one wrapped inside it.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND_MULTIPLE, mail.getAction());
        assertEquals("photos@example.com", mail.getStringArrayExtra(Intent.EXTRA_EMAIL)[0]);
        assertEquals("My photo", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        // Only the first stream is returned, and the send-multiple action carries the photos as a
        // list.
        return (Uri) mail.getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
    }

    /** The shown alert dialogs other than progress dialogs. */
    private static List<AlertDialog> prompts() {
        List<AlertDialog> prompts = new ArrayList<AlertDialog>();
        for (Dialog dialog : ShadowDialog.getShownDialogs()) {
            // ProgressDialog is a subclass of AlertDialog, so loading dialogs have to be left out
            // here to count only questions.
            if (dialog instanceof AlertDialog && !(dialog instanceof ProgressDialog)) {
                prompts.add((AlertDialog) dialog);
            }
        }
        return prompts;
    }

    private static void fill(Activity screen, int id, String value) {
        ((TextView) screen.findViewById(id)).setText(value);
    }

    private static String text(Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /** The latest toast's text; forgets the toasts so the next check sees only new ones. */
    private static String toast() {
        String text = ShadowToast.getTextOfLatestToast();
        // Without the reset, a check after an action that shows no toast would read the previous
        // toast again.
        ShadowToast.reset();
        return text;
    }

    /** The device's media store as far as the screen needs it: it scans the camera's file and knows one picture. */
    public static class MediaProvider extends ContentProvider {
        /**
         * The picture uri is what call hands back and what a DATA query resolves to a file path.
         */
        static final Uri PICTURE = Uri.parse("content://media/external/images/media/7");
        /**
         * The document uri gets a cursor with only a display name column and no rows, so there is
         * no path to read.
         */
        static final Uri DOCUMENT = Uri.parse("content://media/document/image%3A8");

        /**
         * Every method name gets the same answer: a bundle holding PICTURE under EXTRA_STREAM.
         */
        public Bundle call(String method, String arg, Bundle extras) {
            Bundle out = new Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, PICTURE);
            return out;
        }

        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the document uri is told apart. Any other uri, whatever the projection, gets
            // the one row with the file path.
            if (DOCUMENT.equals(uri)) {
                return new MatrixCursor(new String[] {OpenableColumns.DISPLAY_NAME});
            }
            MatrixCursor cursor = new MatrixCursor(new String[] {MediaStore.Images.Media.DATA});
            cursor.addRow(new Object[] {"/sdcard/DCIM/visit.jpg"});
            return cursor;
        }

        public boolean onCreate() {
            return true;
        }

        public String getType(Uri uri) {
            return null;
        }

        public Uri insert(Uri uri, ContentValues values) {
            return null;
        }

        public int delete(Uri uri, String selection, String[] args) {
            return 0;
        }

        public int update(Uri uri, ContentValues values, String selection, String[] args) {
            return 0;
        }
    }
}
