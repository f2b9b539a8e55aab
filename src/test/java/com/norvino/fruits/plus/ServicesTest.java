/*
 * Covers ads, analytics, the update check, the extra symbol keyboard and shake handling, each
 * through a newly started main activity. A JDK HttpServer on a free loopback port records every
 * requested path and answers with the current reply string. Updater tests therefore set reply and
 * the updater URL, start the app, and wait in real time for a dialog or for a request count. App
 * is reloaded and the static analytics tracker is cleared before each test, and the server is
 * stopped after each test.
 */
package com.norvino.fruits.plus;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.norvino.fruits.plus.models.Ad;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.views.AdditionalKeyboardView;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import static com.norvino.fruits.plus.AppTestSupport.findAll;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 24-26: ads, analytics and updater through their stand-ins; extra keyboard; shake. */
@RunWith(RobolectricTestRunner.class)
public class ServicesTest {

    private HttpServer server;
    /**
     * The server's handler thread adds paths while the test thread reads them, hence a list that
     * is safe across threads.
     */
    private final List<String> requested = new CopyOnWriteArrayList<>();
    /**
     * Volatile so that the handler thread sees a reply set on the test thread.
     */
    private volatile String reply = "";

    @Before
    public void setUp() throws Exception {
        App.reload();
        // the analytics Tracker is kept in a static field: start each test with a fresh one
        java.lang.reflect.Field tracker = AppQurApplication.class.getDeclaredField("tracker");
        tracker.setAccessible(true);
        tracker.set(null, null);
        // Port 0 lets the system pick a free port, and localUrl reads it back. A backlog of 0 uses
        // the system default.
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", exchange -> {
            requested.add(exchange.getRequestURI().getPath());
            byte[] out = reply.getBytes(StandardCharsets.UTF_8);
            // With an empty reply the length is 0, which this server API takes as a body of
            // unknown length that ends when the stream is closed.
            exchange.sendResponseHeaders(200, out.length);
            try (OutputStream os = exchange.getResponseBody()) {
                os.write(out);
            }
        });
        server.start();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    // ---- ads

    @Test
    public void adsWithAppIdPlaceBannersWithNoFillPlaceholderAndAskForInterstitial() {
        App.get().setAdMobAppId("ca-app-pub-1111111111111111~2222222222");
        App.get().screen("fruits").setAds(Arrays.asList(
                ad("top", Ad.Type.BANNER, Ad.Location.TOP, null, null, null),
                ad("bottom", Ad.Type.BANNER, Ad.Location.BOTTOM, null, null, null),
                ad("open", Ad.Type.INTERSTITIAL, null, Ad.Frequency.EVERY_3, Ad.Mode.SCREEN, Ad.Behavior.ON_OPEN)));
        MainActivity activity = AppTestSupport.startApp();

        for (ViewGroup slot : Arrays.asList(activity.getTopAdLayout(), activity.getBottomAdLayout())) {
            // Each banner slot holds a hidden AdView followed by a placeholder image built from
            // R.drawable.ads.
            assertEquals(2, slot.getChildCount());
            assertTrue(slot.getChildAt(0) instanceof AdView);
            assertEquals(View.GONE, slot.getChildAt(0).getVisibility());
            ImageView placeholder = (ImageView) slot.getChildAt(1);
            assertEquals(R.drawable.ads, shadowOf(placeholder.getDrawable()).getCreatedFromResId());
        }
        assertEquals("ca-app-pub-1/top", ((AdView) activity.getTopAdLayout().getChildAt(0)).getAdUnitId());
        assertNotNull(activity.getInterstitialAd());
        assertEquals("ca-app-pub-1/open", activity.getInterstitialAd().getAdUnitId());
        // After the first open of the screen, the stored count for the ON_OPEN interstitial is 2.
        assertEquals(2, AppQurApplication.getTinyDb().getInt("AD_FREQUENCY_COUNT_open"));

        // banners pause with the screen and run again when it is back
        AdView top = (AdView) activity.getTopAdLayout().getChildAt(0);
        // Pausing the activity pauses its banners, and resuming runs them again.
        activity.onPause();
        assertTrue(top.isPaused());
        activity.onResume();
        assertFalse(top.isPaused());
    }

    @Test
    public void adFrequencyCounterCountsOpensAndExitsOfItsOwnKindAndWraps() {
        App.get().setAdMobAppId("ca-app-pub-1111111111111111~2222222222");
        App.get().screen("fruits").setAds(Arrays.asList(
                ad("open", Ad.Type.INTERSTITIAL, null, Ad.Frequency.EVERY_3, Ad.Mode.SCREEN, Ad.Behavior.ON_OPEN),
                ad("exit", Ad.Type.INTERSTITIAL, null, Ad.Frequency.EVERY_5, Ad.Mode.SCREEN, Ad.Behavior.ON_EXIT),
                ad("always", Ad.Type.INTERSTITIAL, null, Ad.Frequency.ALWAYS, Ad.Mode.NODE, Ad.Behavior.ON_OPEN)));
        com.mukesh.tinydb.TinyDB db = AppQurApplication.getTinyDb();
        MainActivity activity = AppTestSupport.startApp();
        assertEquals(2, db.getInt("AD_FREQUENCY_COUNT_open"));     // first open: 0 -> 1, stored 2
        assertEquals(0, db.getInt("AD_FREQUENCY_COUNT_exit"));

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit list");
        // Trace: tapping the drawer item opens the fruits screen a second time, and the open
        // counter goes from 2 to 3.
        assertEquals(3, db.getInt("AD_FREQUENCY_COUNT_open"));
        activity.onBackPressed();                                   // leaves the second copy: one exit
        AppTestSupport.idle();
        assertEquals(3, db.getInt("AD_FREQUENCY_COUNT_open"));
        // Leaving the second copy counts one exit, stored as 2, the same as the open counter after
        // its first open. The open counter stays 3.
        assertEquals(2, db.getInt("AD_FREQUENCY_COUNT_exit"));

        db.putInt("AD_FREQUENCY_COUNT_open", 10001);                // past 10000 the counter restarts
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit list");
        // From 10001 the next open stores 2, the same value as after a first open.
        assertEquals(2, db.getInt("AD_FREQUENCY_COUNT_open"));
        // The ALWAYS ad keeps no count in TinyDB.
        assertEquals(0, db.getInt("AD_FREQUENCY_COUNT_always"));     // ALWAYS is never counted
    }

    @Test
    public void blankAdMobAppIdAndBlankGanalyticsAskForNothing() {
        App.get().screen("fruits").setAds(Arrays.asList(
                ad("top", Ad.Type.BANNER, Ad.Location.TOP, null, null, null),
                ad("open", Ad.Type.INTERSTITIAL, null, Ad.Frequency.EVERY_3, Ad.Mode.SCREEN, Ad.Behavior.ON_OPEN)));
        // After the reload, neither an ad app id nor an analytics id is set.
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Grid");

        // Without an ad app id, neither slot gets an AdView or a placeholder.
        assertEquals(0, activity.getTopAdLayout().getChildCount());
        assertEquals(0, activity.getBottomAdLayout().getChildCount());
        assertNull(activity.getInterstitialAd());
        assertEquals(0, AppQurApplication.getTinyDb().getInt("AD_FREQUENCY_COUNT_open"));
        // A tracker is still returned, but no hit is sent through it.
        assertTrue(AppQurApplication.getTracker().getSentHits().isEmpty());
    }

    // ---- analytics

    @Test
    public void analyticsWithIdTracksScreensDrawerTapsAndActions() {
        App.get().setGanalytics("UA-12345-1");
        MainActivity activity = AppTestSupport.startApp();
        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Grid");
        AppTestSupport.tapDrawerItem(activity, activity.getSecondDrawer(), "Show a message");

        List<Map<String, String>> hits = AppQurApplication.getTracker().getSentHits();
        // hasHit matches the hit type and one field. Screen views carry a "Screen~" prefix before
        // the screen's title.
        assertTrue(hits.toString(), hasHit(hits, "screenview", "screenName", "Screen~Fruits"));
        assertTrue(hits.toString(), hasHit(hits, "event", "action", "Fruits"));
        assertTrue(hits.toString(), hasHit(hits, "event", "label", "Grid"));            // drawer tap
        assertTrue(hits.toString(), hasHit(hits, "screenview", "screenName", "Screen~Fruit grid"));
        // The action run from the second drawer is tracked by its action name.
        assertTrue(hits.toString(), hasHit(hits, "event", "action", "SHOW_MESSAGE"));   // an action run
    }

    // ---- updater

    @Test
    public void jsonUpdaterWithNewerVersionOffersTheUpdate() {
        reply = "{\"latestVersion\":\"1.1\",\"latestVersionCode\":2,\"url\":\"https://example.org/fruits.apk\"}";
        App.get().setUpdater(localUrl("/update.json"));
        MainActivity activity = AppTestSupport.startApp();
        // The wait uses real time because the test cannot know when the fetch result reaches the
        // main looper.
        Dialog dialog = waitForUpdateDialog();

        // Exactly one request was made, to the updater's path.
        assertEquals(Arrays.asList("/update.json"), requested);
        assertTrue(AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("Version 1.1 is available."));
        ((android.support.v7.app.AlertDialog) dialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        AppTestSupport.idle();
        Intent open = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, open.getAction());
        assertEquals("https://example.org/fruits.apk", open.getDataString());
    }

    @Test
    public void updaterComparesVersionsAndPicksSourceByUrl() {
        // XML (URL ends in "xml"), newer version name only: offered
        reply = "<update><latestVersion>1.0.1</latestVersion></update>";
        App.get().setUpdater(localUrl("/update.xml"));
        AppTestSupport.startApp();
        assertNotNull(waitForUpdateDialog());
        ShadowDialog.getLatestDialog().dismiss();

        // same version code: nothing offered
        reply = "{\"latestVersion\":\"1.0\",\"latestVersionCode\":1}";
        App.get().setUpdater(localUrl("/same.json"));
        AppTestSupport.startApp();
        // The request count is cumulative over the test, so 2 means this second URL was fetched.
        assertNoUpdateDialogAfter(2);

        // "XML" in capitals is read as JSON, so the XML reply is not understood
        reply = "<update><latestVersion>2.0</latestVersion></update>";
        App.get().setUpdater(localUrl("/update.XML"));
        AppTestSupport.startApp();
        assertNoUpdateDialogAfter(3);

        // GOOGLE_PLAY: the store stand-in answers "no update", nothing is fetched
        App.get().setUpdater("GOOGLE_PLAY");
        AppTestSupport.startApp();
        AppTestSupport.idleFor(500);
        // The count is still 3, so no request reached the local server for this source.
        assertEquals(3, requested.size());
        assertFalse(isUpdateDialog(ShadowDialog.getLatestDialog()));
    }

    // ---- extra keyboard

    @Test
    public void extraKeyboardTypesSymbolsIntoFocusedFieldAndOtherCaseOnLongPress() {
        MainActivity activity = AppTestSupport.startApp();
        AdditionalKeyboardView keyboard = activity.findViewById(R.id.keyboard);
        // The fruits screen defines no extra keys, so the keyboard stays empty even when asked to
        // show.
        activity.updateKeyboard(true);                      // fruits: no additionalKeyboard
        assertEquals(0, keyboard.getChildCount());

        AppTestSupport.tapDrawerItem(activity, activity.getFirstDrawer(), "Fruit names (keyboard)");
        EditText field = null;
        for (EditText e : findAll(activity.findViewById(R.id.frame_container), EditText.class)) {
            // The German name field is found by its hint among all EditTexts in the content frame.
            if ("Fruit name in German *".equals(String.valueOf(e.getHint()))) field = e;
        }
        assertTrue(field.requestFocus());
        shadowOf(activity).setCurrentFocus(field);          // Robolectric's getCurrentFocus reads this
        activity.updateKeyboard(true);                      // the keyboard-visibility callback
        List<Button> keys = findAll(keyboard, Button.class);
        List<String> symbols = new ArrayList<>();
        for (Button key : keys) symbols.add(key.getText().toString());
        // These symbols are the keys defined for the keyboard screen's German name field.
        assertEquals(Arrays.asList("ä", "ö", "ü", "ß", "Ä", "Ö", "Ü", "é", "è"), symbols);

        keys.get(0).performClick();
        keys.get(1).performLongClick();
        keys.get(4).performLongClick();
        keys.get(3).performClick();
        // Trace: a click on ä types ä. A long press on ö types Ö. A long press on Ä types ä. A
        // click on ß types ß. The result is "äÖäß".
        assertEquals("äÖäß", field.getText().toString());

        // Hiding the keyboard removes all its keys.
        activity.updateKeyboard(false);
        assertEquals(0, keyboard.getChildCount());
    }

    // ---- shake

    @Test
    public void shakeWithScannerOnShakeReachesTheScanAction() {
        SensorManager sensors = (SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE);
        ShadowSensorManager shadowSensors = shadowOf(sensors);
        // Robolectric has no accelerometer by default. Adding one lets the activity register a
        // listener when scanning on shake is turned on.
        Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
        shadowSensors.addSensor(accelerometer);
        App.get().setScannerOnShake(true);
        MainActivity activity = AppTestSupport.startApp();
        assertEquals(1, shadowSensors.getListeners().size());

        // Sends seven events 50 ms apart (timestamps are in nanoseconds), each with 20 on all
        // three axes.
        for (int i = 0; i <= 6; i++) {
            shadowSensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder()
                    .setSensor(accelerometer).setValues(new float[]{20f, 20f, 20f})
                    .setTimestamp(i * 50_000_000L).build());
        }
        AppTestSupport.idle();

        // No activity is started, and the fruits screen stays current after the shake.
        assertNull(shadowOf(activity).getNextStartedActivity());    // not the preview app: no preview screen
        assertEquals("fruits", com.norvino.fruits.plus.fragments.BasicFragment.getCurrentScreen().getMachineName());
    }

    // ---- helpers

    private String localUrl(String path) {
        return "http://127.0.0.1:" + server.getAddress().getPort() + path;
    }

    /**
     * A location is set only when one is given. Each ad unit id is "ca-app-pub-1/" followed by the
     * ad's id, which the ad tests check.
     */
    private static Ad ad(String id, Ad.Type type, Ad.Location location, Ad.Frequency frequency, Ad.Mode mode, Ad.Behavior behavior) {
        Ad ad = new Ad();
        ad.setId(id);
        ad.setType(type);
        if (location != null) ad.setLocation(location);
        ad.setFrequency(frequency);
        ad.setMode(mode);
        ad.setBehavior(behavior);
        ad.setAdId("ca-app-pub-1/" + id);
        return ad;
    }

    /**
     * Returns true if any hit has the given hitType and the given value under the key.
     */
    private static boolean hasHit(List<Map<String, String>> hits, String type, String key, String value) {
        for (Map<String, String> hit : hits) {
            if (type.equals(hit.get("hitType")) && value.equals(hit.get(key))) return true;
        }
        return false;
    }

    /**
     * True only for a dialog that is showing and contains the "Update available" title text.
     */
    private static boolean isUpdateDialog(Dialog dialog) {
        return dialog != null && dialog.isShowing()
                && AppTestSupport.texts(dialog.getWindow().getDecorView()).contains("Update available");
    }

    /**
     * Polls for up to 20 s of wall-clock time, idling the main looper on each round so that queued
     * work can show the dialog.
     */
    private static Dialog waitForUpdateDialog() {
        long end = System.currentTimeMillis() + 20000;
        while (!isUpdateDialog(ShadowDialog.getLatestDialog())) {
            if (System.currentTimeMillis() > end) throw new AssertionError("no update dialog");
            AppTestSupport.idle();
        }
        return ShadowDialog.getLatestDialog();
    }

    /**
     * Waits until the server has counted the given total number of requests. It then idles 500 ms
     * longer before checking that no update dialog appeared.
     */
    private void assertNoUpdateDialogAfter(int requests) {
        long end = System.currentTimeMillis() + 20000;
        while (requested.size() < requests) {
            if (System.currentTimeMillis() > end) throw new AssertionError("updater URL not fetched");
            AppTestSupport.idle();
        }
        AppTestSupport.idleFor(500);
        assertFalse(isUpdateDialog(ShadowDialog.getLatestDialog()));
    }
}
