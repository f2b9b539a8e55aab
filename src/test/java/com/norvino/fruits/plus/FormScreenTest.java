/*
 * Robolectric tests for the form screens, from filling fields to what happens after a submit. Each
 * test starts an HttpServer on loopback at a free port, and the server records every request's
 * path, lower-cased headers and multipart parts into a list. The test thread can change the reply
 * text and status between submits, and the server thread reads them. Receivers are set on the
 * model's FormBuilder before or after startApp, and results are read from
 * FormBuilder.lastFormValues, from the recorded requests, or from the latest dialog. Sending
 * happens off the main looper, so the tests poll with waitFor, which idles between checks.
 */
package com.norvino.fruits.plus;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.norvino.fruits.plus.fragments.BasicFragment;
import com.norvino.fruits.plus.fragments.FormFragment;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.FormBuilder;
import com.norvino.fruits.plus.models.FormComponent;
import com.norvino.fruits.plus.utils.JsBridge;
import com.norvino.fruits.plus.views.FormView;
import com.norvino.fruits.plus.views.ImageSelectView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BooleanSupplier;

import static com.norvino.fruits.plus.AppTestSupport.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Job 12: the form screens (order: URL receiver, survey: screen://thanks receiver). */
@RunWith(RobolectricTestRunner.class)
public class FormScreenTest {

    /** One request received by the local server. */
    private static final class Received {
        /**
         * The path of the request URI, for example "/form" for a URL receiver or "/mail" for an
         * email receiver.
         */
        String path;
        /**
         * Keys are stored in lower case and only the first value of each header is kept, which is
         * why the assertions look up "versioncode".
         */
        Map<String, String> headers = new LinkedHashMap<>();
        /**
         * Multipart parts by name, with values decoded as UTF-8 text.
         */
        Map<String, String> parts = new LinkedHashMap<>();
    }

    private HttpServer server;
    /**
     * The server thread adds to this list while the test thread reads its size inside waitFor, so
     * it needs a list that is safe across threads.
     */
    private final List<Received> received = new CopyOnWriteArrayList<>();
    /**
     * Written by the test and read by the server thread, so it is volatile. By default the server
     * replies 200 with "Done!", which counts as a successful submit.
     */
    private volatile int replyCode = 200;
    private volatile String reply = "Done!";

    @Before
    public void setUp() throws Exception {
        App.reload();
        // The last form values are shared state, so they are cleared here. Without this, the
        // assertNull checks in the required-fields test could see values another test stored.
        FormBuilder.setLastFormValues(null);
        // Port 0 asks the system for a free port, and a backlog of 0 uses the system default.
        // localUrl reads back the port actually bound.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            Received r = new Received();
            r.path = exchange.getRequestURI().getPath();
            exchange.getRequestHeaders().forEach((k, v) -> r.headers.put(k.toLowerCase(), v.get(0)));
            // The request body is read in full before it is parsed. When there is no multipart
            // Content-Type, parseMultipart returns an empty map.
            r.parts = parseMultipart(readAll(exchange.getRequestBody()), exchange.getRequestHeaders().getFirst("Content-Type"));
            received.add(r);
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // The status is sent with the exact body length, so the app reads the reply in full
            // before its connection ends.
            exchange.sendResponseHeaders(replyCode, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
        // The email test points the form mail endpoint at this server with a system property, and
        // clearing it keeps later tests on the default endpoint.
        System.clearProperty("formmail.url");
    }

    private String localUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    @Test
    public void screenReceiverKeepsValuesAndOpensThanksScreen() {
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit survey");
        FormView form = form(activity);

        // Required fields show " *" after their label in the hint. The stored values use the bare
        // label, so "Name *" is stored as "Name".
        edit(form, "Name *").setText("Ann");
        compound(form, "Peeled").setChecked(true);
        compound(form, "Small").setChecked(true);
        button(form, "Done").performClick();
        AppTestSupport.idle();

        Map<String, Object> values = FormBuilder.lastFormValues();
        assertEquals("Ann", values.get("Name"));
        // A check-box group is stored as a list of the ticked labels, while Size is a single
        // string.
        assertEquals(Arrays.asList("Peeled"), values.get("Extras"));
        assertEquals("Small", values.get("Size"));
        // JsBridge reads the same stored values by key, so pages can see the last submit.
        assertEquals("Ann", JsBridge.create().lastFormValuesByKey("Name"));
        assertEquals("thanks", BasicFragment.getCurrentScreen().getMachineName());
        List<String> texts = AppTestSupport.texts(activity.findViewById(R.id.frame_container));
        assertTrue(texts.toString(), texts.contains("Thank you!"));
    }

    @Test
    public void urlReceiverPostsMultipartFormAndGoesBackOnDone() throws Exception {
        // The receiver is set on the model before the app starts, so the form picks up the local
        // URL.
        App.get().screen("order").getFormBuilder().setReceiver(localUrl("/form"));
        MainActivity activity = AppTestSupport.startApp();
        // Apple's Order button opens the form with Apple as its selected node
        AppTestSupport.tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        AppTestSupport.touch(((ViewGroup) activity.findViewById(R.id.action_layout)).getChildAt(2));
        FormView form = form(activity);
        // a picture picked through the activity's picker
        File photo = new File(activity.getCacheDir(), "photo.png");
        try (InputStream in = activity.getAssets().open("images/apple.png")) {
            Files.copy(in, photo.toPath());
        }
        // The second child of the first ImageSelectView opens the picker. The test captures the
        // intent that was started and answers it with RESULT_OK and the file.
        findAll(form, ImageSelectView.class).get(0).getChildAt(1).performClick();
        ShadowActivity.IntentForResult imagePicker = shadowOf(activity).getNextStartedActivityForResult();
        shadowOf(activity).receiveResult(imagePicker.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));

        edit(form, "Name *").setText("Ann");
        edit(form, "Quantity").setText("3");
        edit(form, "Delivery date").performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are counted from 0, so month 4 is May, and the request carries
        // "17/05/2024".
        picker.updateDate(2024, 4, 17);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        edit(form, "Fruit").performClick();
        ListView options = findAll(ShadowDialog.getLatestDialog().getWindow().getDecorView(), ListView.class).get(0);
        // This clicks the second entry of the dropdown's option list, which the request later
        // carries as "Banana".
        options.performItemClick(options.getChildAt(1), 1, 1);
        AppTestSupport.idle();
        compound(form, "Washed").setChecked(true);
        compound(form, "Gift box").setChecked(true);
        compound(form, "Large").setChecked(true);
        button(form, "Send").performClick();
        // The POST runs off the main thread, so the test polls until the result AlertDialog is
        // showing instead of idling just once.
        waitFor(() -> resultDialogShown());

        assertEquals(1, received.size());
        Received r = received.get(0);
        assertEquals("/form", r.path);
        // Every request carries the app's package name and version code and name as headers.
        assertEquals("com.norvino.fruits.plus", r.headers.get("package"));
        assertEquals("1", r.headers.get("versioncode"));
        assertEquals("1.0", r.headers.get("versionname"));
        assertEquals("Order fruit", r.parts.get("form-name"));
        // A URL receiver sends no "receiver" part. Only the email receiver below adds one.
        assertFalse(r.parts.containsKey("receiver"));
        assertEquals("Fruit order", r.parts.get("field_1"));
        // Field 1 is the "Fruit order" field, and it goes out with "<EMPTY>" as its value.
        assertEquals("<EMPTY>", r.parts.get("field_1_value"));
        assertEquals("Name", r.parts.get("field_2"));
        assertEquals("Ann", r.parts.get("field_2_value"));
        assertEquals("3", r.parts.get("field_3_value"));
        assertEquals("17/05/2024", r.parts.get("field_4_value"));
        assertEquals("Banana", r.parts.get("field_5_value"));
        // Ticked boxes are joined with ";\n" in the order they appear on the form.
        assertEquals("Washed;\nGift box", r.parts.get("field_6_value"));
        assertEquals("Large", r.parts.get("field_7_value"));
        assertEquals("Selected fruit", r.parts.get("field_8"));
        assertTrue(r.parts.get("field_8_value"), r.parts.get("field_8_value").startsWith("Apple"));
        assertEquals("Photo", r.parts.get("field_9"));
        // A picture is sent as a file part whose name ends in "[]", and all the test checks is
        // that it is not empty.
        assertTrue(r.parts.get("field_9_value[]").length() > 0);

        assertEquals(activity.getString(R.string.form_submitted), dialogMessage());
        closeLatestDialog();
        // Closing the "submitted" dialog leaves the form, unlike the failure cases in the next
        // test.
        assertFalse(AppTestSupport.currentFragment(activity) instanceof FormFragment);
    }

    @Test
    public void replyOtherThanDoneOrHttpErrorIsNotSubmittedAndStaysOnForm() {
        App.get().screen("order").getFormBuilder().setReceiver(localUrl("/form"));
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Order fruit");
        FormView form = form(activity);
        edit(form, "Name *").setText("Ann");

        // A 200 reply whose text is not "Done!" still counts as not submitted.
        reply = "Thanks";
        button(form, "Send").performClick();
        waitFor(() -> resultDialogShown());
        assertEquals(activity.getString(R.string.form_not_submitted), dialogMessage());
        closeLatestDialog();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FormFragment);

        reply = "Done!";
        replyCode = 500;
        button(form, "Send").performClick();
        // The second request must have arrived before a showing dialog counts, so the check cannot
        // pass on anything left from the first send.
        waitFor(() -> received.size() == 2 && resultDialogShown());
        assertEquals(activity.getString(R.string.form_not_submitted), dialogMessage());
        closeLatestDialog();
        assertTrue(AppTestSupport.currentFragment(activity) instanceof FormFragment);
    }

    @Test
    public void emailReceiverPostsToFormMailEndpointWithReceiverPart() {
        // An email-address receiver is posted to the endpoint that this property names, here the
        // local "/mail" path.
        System.setProperty("formmail.url", localUrl("/mail"));
        App.get().screen("order").getFormBuilder().setReceiver("shop@example.org");
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Order fruit");
        FormView form = form(activity);
        edit(form, "Name *").setText("Ann");
        button(form, "Send").performClick();
        waitFor(() -> resultDialogShown());

        assertEquals(1, received.size());
        Received r = received.get(0);
        assertEquals("/mail", r.path);
        // The mail post adds the address as a "receiver" part and a non-empty "dfo" part to the
        // usual form parts.
        assertEquals("shop@example.org", r.parts.get("receiver"));
        assertEquals("Order fruit", r.parts.get("form-name"));
        assertTrue(r.parts.get("dfo").length() > 0);
        assertEquals("Ann", r.parts.get("field_2_value"));
        assertEquals(activity.getString(R.string.form_submitted), dialogMessage());
    }

    @Test
    public void requiredFieldsMustBeFilledBeforeAnythingIsKept() {
        List<FormComponent> components = App.get().screen("survey").getFormBuilder().getComponents();
        components.get(5).setRequired(true);                    // Extras (CHECKBOX)
        components.get(4).setRequired(true);                    // Fruit (DROPDOWN) with one option:
        // A required dropdown with a single option becomes a text field that is already filled and
        // cannot be edited, as the next asserts show.
        components.get(4).setOptions(new ArrayList<>(Arrays.asList("Apple")));
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit survey");
        FormView form = form(activity);

        // a required single-option dropdown is a filled, disabled text field
        EditText fruit = edit(form, "Fruit *");
        assertEquals("Apple", fruit.getText().toString());
        assertFalse(fruit.isEnabled());

        // empty (blank) name
        edit(form, "Name *").setText("   ");
        button(form, "Done").performClick();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.form_dialog_fill_required_fields), dialogMessage());
        closeLatestDialog();
        // A refused submit stores nothing and stays on the survey screen.
        assertNull(FormBuilder.lastFormValues());
        assertEquals("survey", BasicFragment.getCurrentScreen().getMachineName());

        // name given, but no box of the required check-box group ticked
        edit(form, "Name *").setText("Ann");
        button(form, "Done").performClick();
        AppTestSupport.idle();
        assertEquals(activity.getString(R.string.form_dialog_fill_required_fields), dialogMessage());
        closeLatestDialog();
        assertNull(FormBuilder.lastFormValues());

        // Ticking any one box of the required group is enough, and the single-option dropdown
        // supplies "Apple" without any input.
        compound(form, "Washed").setChecked(true);
        button(form, "Done").performClick();
        AppTestSupport.idle();
        assertEquals("Apple", FormBuilder.lastFormValues().get("Fruit"));
        assertEquals("thanks", BasicFragment.getCurrentScreen().getMachineName());
    }

    @Test
    public void missingOrInvalidReceiverIsRefusedWithoutSending() {
        FormBuilder order = App.get().screen("order").getFormBuilder();
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Order fruit");
        FormView form = form(activity);
        edit(form, "Name *").setText("Ann");

        // A blank receiver and a null receiver both give the same message at once, without any
        // network call.
        order.setReceiver(" ");
        button(form, "Send").performClick();
        AppTestSupport.idle();
        assertEquals("Receiver doesn't provided.", dialogMessage());
        closeLatestDialog();
        order.setReceiver(null);
        button(form, "Send").performClick();
        AppTestSupport.idle();
        assertEquals("Receiver doesn't provided.", dialogMessage());
        closeLatestDialog();

        // a URL that the HTTP client cannot post to ends in the not-submitted message
        order.setReceiver("ftp://127.0.0.1/form");
        button(form, "Send").performClick();
        waitFor(() -> resultDialogShown());
        assertEquals(activity.getString(R.string.form_not_submitted), dialogMessage());
        closeLatestDialog();

        // Text that is neither a URL nor an email address is refused straight away, so idle() is
        // enough here and no wait is needed.
        order.setReceiver("the fruit shop");
        button(form, "Send").performClick();
        AppTestSupport.idle();
        assertEquals("Provided receiver is incorrect.", dialogMessage());
        closeLatestDialog();
        // None of the four attempts reached the local server. The ftp URL points at another port.
        assertTrue(received.isEmpty());
    }

    // ---- helpers

    private static FormView form(MainActivity activity) {
        List<FormView> forms = findAll(activity.findViewById(R.id.frame_container), FormView.class);
        // Exactly one FormView is expected, so finding none or two fails here instead of in a
        // later lookup.
        assertEquals(1, forms.size());
        return forms.get(0);
    }

    private static EditText edit(View root, String hint) {
        for (EditText e : findAll(root, EditText.class)) {
            // Fields without a hint are skipped. The first field whose hint matches exactly,
            // including any " *", is returned.
            if (e.getHint() != null && hint.equals(e.getHint().toString())) return e;
        }
        throw new AssertionError("no field " + hint);
    }

    private static CompoundButton compound(View root, String text) {
        for (CompoundButton b : findAll(root, CompoundButton.class)) {
            // Covers both check boxes and radio buttons, and returns the first one whose label
            // matches.
            if (text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError("no option " + text);
    }

    private static TextView button(View root, String text) {
        for (android.widget.Button b : findAll(root, android.widget.Button.class)) {
            if (text.equals(b.getText().toString())) return b;
        }
        throw new AssertionError("no button " + text);
    }

    private static boolean resultDialogShown() {
        Dialog d = ShadowDialog.getLatestDialog();     // the result dialog, not the "Sending..." progress
        // Only a support AlertDialog that is showing counts, so a closed or different dialog keeps
        // waitFor polling.
        return d instanceof android.support.v7.app.AlertDialog && d.isShowing();
    }

    private static String dialogMessage() {
        Dialog d = ShadowDialog.getLatestDialog();
        // Returns null when there is no dialog yet or the dialog has no message view.
        TextView message = d == null ? null : (TextView) d.findViewById(android.R.id.message);
        return message == null ? null : message.getText().toString();
    }

    private static void closeLatestDialog() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The app shows both support and framework alert dialogs, and either one is closed with
        // its positive button.
        if (d instanceof android.support.v7.app.AlertDialog) {
            ((android.support.v7.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        } else {
            ((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        }
        AppTestSupport.idle();
    }

    private static void waitFor(BooleanSupplier condition) {
        // Polling stops with an error after 20 seconds of wall-clock time. Each round idles the
        // main looper so replies posted back to it get handled.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            AppTestSupport.idle();
        }
    }

    private static byte[] readAll(InputStream in) throws java.io.IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        // Reading stops when read() returns -1 at the end of the stream.
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
        return out.toByteArray();
    }

    /** Text parts of a multipart/form-data body by name (a file part by its name too). */
    private static Map<String, String> parseMultipart(byte[] body, String contentType) {
        Map<String, String> parts = new LinkedHashMap<>();
        // A missing or non-multipart Content-Type gives an empty map.
        if (contentType == null || !contentType.contains("boundary=")) return parts;
        // The boundary is everything after "boundary=", which is 9 characters long. Multipart
        // delimiters add "--" in front of it.
        String boundary = "--" + contentType.substring(contentType.indexOf("boundary=") + 9);
        // The boundary is quoted because split() takes a regex. The whole body, file bytes
        // included, is decoded as UTF-8 text.
        for (String part : new String(body, StandardCharsets.UTF_8).split(java.util.regex.Pattern.quote(boundary))) {
            int split = part.indexOf("\r\n\r\n");
            int name = part.indexOf("name=\"");
            // Pieces without both a blank line and a name, such as the preamble or the closing
            // "--", are skipped.
            if (split < 0 || name < 0) continue;
            // The name is taken from the first name=" in the part, so a file part keeps its field
            // name and not its filename.
            String key = part.substring(name + 6, part.indexOf('"', name + 6));
            String value = part.substring(split + 4);
            // The CRLF just before the next boundary belongs to the delimiter and is removed. A
            // repeated name keeps its last value.
            parts.put(key, value.endsWith("\r\n") ? value.substring(0, value.length() - 2) : value);
        }
        return parts;
    }
}
