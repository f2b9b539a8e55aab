/*
 * Robolectric tests that start MainActivity through AppTestSupport, tap items of its drawers and
 * check what each action leaves behind: started intents, clipboard and toast texts, values stored
 * in AppQurApplication's TinyDb, the TextToSpeech and media player shadows, and the texts on
 * screen. Some tests skip the drawer, build Action objects from JSON with action() and pass them
 * to ActionUtils.consume or dispatch. The language held by App and the default Locale are global
 * state. keepLocale records the Locale and gives every media source a length before each test.
 * forgetLanguage clears App's language and restores the Locale after each test, so no test sees
 * the language choice of another.
 */
package com.norvino.fruits.plus;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.speech.tts.TextToSpeech;
import android.support.v7.widget.Toolbar;
import android.view.View;
import android.view.ViewGroup;
import android.widget.SeekBar;
import android.widget.TextView;

import com.norvino.fruits.plus.fragments.GridFragment;
import com.norvino.fruits.plus.fragments.NodeItemSource;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Language;
import com.norvino.fruits.plus.models.Node;
import com.norvino.fruits.plus.models.NodeItem;
import com.norvino.fruits.plus.utils.ActionUtils;
import com.norvino.fruits.plus.utils.LocaleHelper;
import com.norvino.fruits.plus.utils.SoundPlayer;
import com.norvino.fruits.plus.views.AudioView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowTextToSpeech;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

import static com.norvino.fruits.plus.AppTestSupport.idle;
import static com.norvino.fruits.plus.AppTestSupport.ids;
import static com.norvino.fruits.plus.AppTestSupport.startApp;
import static com.norvino.fruits.plus.AppTestSupport.tapDrawerItem;
import static com.norvino.fruits.plus.AppTestSupport.texts;
import static com.norvino.fruits.plus.AppTestSupport.touch;
import static com.norvino.fruits.plus.AppTestSupport.viewWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Jobs 18, 20, 21: the actions of the second drawer, the language choice, read aloud and sound. */
@RunWith(RobolectricTestRunner.class)
public class ActionsTest {

    /**
     * Default locale recorded before each test; selectLanguageSwitchesTheTextsToGerman changes
     * Locale's default, and forgetLanguage sets it back from here.
     */
    private Locale defaultLocale;

    /**
     * Runs before each test, so the media info is in place before any player of the app prepares a
     * source; the 1000 ms length set here is what audioViewPlaysPausesAndShowsTime reads back as
     * 00:01.
     */
    @Before
    public void keepLocale() {
        defaultLocale = Locale.getDefault();
        // Any sound source plays for one second (the stand-in of the media framework).
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
    }

    @After
    public void forgetLanguage() {
        // App.language(null) drops the language App holds, so the next App.language() call chooses
        // again, as languageChoiceOrder relies on; without it the German choice of one test would
        // carry into the next.
        App.language(null);
        Locale.setDefault(defaultLocale);
    }

    @Test
    public void dialerAndLinksOpenTheirIntents() {
        // Each tap is followed by getNextStartedActivity, which hands out started intents in
        // order, so every check reads the intent of the tap just before it.
        MainActivity activity = startApp();

        tapDrawerItem(activity, activity.getSecondDrawer(), "Call the fruit shop");
        Intent dial = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, dial.getAction());
        // Uri.equals compares the full string form, so the number must match exactly, plus sign
        // included.
        assertEquals(Uri.parse("tel:+49301234567"), dial.getData());

        tapDrawerItem(activity, activity.getSecondDrawer(), "Fruit web site");
        // assertView checks only the action and the data, so extras and flags of these intents are
        // not compared.
        assertView("https://example.org/fruit", shadowOf(activity).getNextStartedActivity());
        tapDrawerItem(activity, activity.getSecondDrawer(), "Rate the app");
        assertView("https://play.google.com/store/apps/details?id=com.norvino.fruits.plus", shadowOf(activity).getNextStartedActivity());
        tapDrawerItem(activity, activity.getSecondDrawer(), "More apps");
        assertView("https://play.google.com/store/apps/developer?id=Norvino", shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void copyShareAndMailTakeTheOpenNode() {
        // Apple's node page is opened first because copy, share and mail take the node of the
        // fragment on screen; unknownTargetsAreReported covers the case with no node shown.
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        assertTrue(AppTestSupport.currentFragment(activity) instanceof NodeItemSource);

        tapDrawerItem(activity, activity.getSecondDrawer(), "Copy");
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // The copied text is the reference for the later checks: the shared text must start with
        // it and end with the store link, and the mail body must start with it.
        String copied = clipboard.getPrimaryClip().getItemAt(0).getText().toString();
        assertTrue(copied, copied.startsWith("Apple") && copied.contains("crisp and sweet"));

        String store = "https://play.google.com/store/apps/details?id=com.norvino.fruits.plus";
        tapDrawerItem(activity, activity.getSecondDrawer(), "Share this item");
        // chosen() unwraps the chooser, so the asserts below see the SEND intent the action built,
        // not the chooser around it.
        Intent share = chosen(activity, "Share with");
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("Fruits", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String shared = share.getStringExtra(Intent.EXTRA_TEXT);
        assertTrue(shared, shared.startsWith(copied) && shared.endsWith(store));

        tapDrawerItem(activity, activity.getSecondDrawer(), "Send an e-mail");
        Intent mail = chosen(activity, "Send email with");
        assertEquals("message/rfc822", mail.getType());
        assertEquals(Arrays.asList("fruits@example.org"), Arrays.asList(mail.getStringArrayExtra(Intent.EXTRA_EMAIL)));
        assertEquals("Fruits", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).startsWith(copied));

        tapDrawerItem(activity, activity.getSecondDrawer(), "Share the app");
        Intent app = chosen(activity, "Share via");
        assertEquals("Try this fruit app: " + store, app.getStringExtra(Intent.EXTRA_TEXT));
    }

    @Test
    public void messageAndExit() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Show a message");
        assertEquals("Eat more fruit!", latestToast());

        tapDrawerItem(activity, activity.getSecondDrawer(), "Exit");
        // After Exit the activity only reports isFinishing(); the test drives no lifecycle step
        // beyond that.
        assertTrue(activity.isFinishing());
    }

    @Test
    public void fontSizeStepsStayWithinBounds() {
        // The test expects SIZE_COEFFICIENT to move in steps of 0.1 within 0.4 to 2.0: one Bigger
        // from 1.0 gives 1.1, fifteen more would reach 2.6 but stop at 2.0, and twenty-five
        // Smaller from 2.0 would reach -0.5 but stop at 0.4. The 1e-9 delta allows for rounding of
        // repeated decimal steps.
        MainActivity activity = startApp();
        // appleTitleSize reopens Apple's page each time, so each measured size follows the
        // coefficient stored at that moment.
        float normal = appleTitleSize(activity);
        tapDrawerItem(activity, activity.getSecondDrawer(), "Bigger text");
        assertEquals(1.1, sizeCoefficient(), 1e-9);
        assertTrue(appleTitleSize(activity) > normal);
        for (int i = 0; i < 15; i++) tapDrawerItem(activity, activity.getSecondDrawer(), "Bigger text");
        assertEquals(2.0, sizeCoefficient(), 1e-9);
        for (int i = 0; i < 25; i++) tapDrawerItem(activity, activity.getSecondDrawer(), "Smaller text");
        assertEquals(0.4, sizeCoefficient(), 1e-9);
        assertTrue(appleTitleSize(activity) < normal);
    }

    @Test
    public void defaultScreenIsSavedOfferedForRestartAndOpensAtNextStart() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Make grid the start screen");

        // The choice is stored under DEFAULT_SCREEN_ID in TinyDb; the second startApp below reads
        // it back from there.
        assertEquals("grid", AppQurApplication.getTinyDb().getString("DEFAULT_SCREEN_ID"));
        List<String> shown = texts(activity.getWindow().getDecorView());
        // The confirmation and its Restart button are searched in the whole decor view, since they
        // are not part of the fragment container.
        assertTrue(shown.toString(), shown.contains("This screen is now the start screen.") && shown.contains("Restart"));
        // The restart itself (ProcessPhoenix) ends the process, so the next start is made here.
        MainActivity next = startApp();
        // The grid title and fragment come from the saved choice; without it a start shows the
        // list screen, as AppStartTest checks.
        assertEquals("Fruit grid", String.valueOf(((Toolbar) next.findViewById(R.id.toolbar)).getTitle()));
        assertTrue(AppTestSupport.currentFragment(next) instanceof GridFragment);
    }

    @Test
    public void randomNodesComeFromTheirSet() {
        MainActivity activity = startApp();
        // Taken from the grid screen's own node list, so the allowed set follows the data rather
        // than a fixed list of ids.
        Set<String> grid = ids(App.get().screen("grid").getNodeItems());
        assertRandom(activity, "Random red fruit", new HashSet<>(Arrays.asList("n_apple", "n_cherry")));
        assertRandom(activity, "Random from grid", grid);
        // Any node of the app; a quiz node starts its quiz instead.
        for (int i = 0; i < 6; i++) {
            // Clearing the selection first means the else branch can only pass if this tap
            // selected a node of the app's node map.
            NodeItem.selected(null);
            tapDrawerItem(activity, activity.getSecondDrawer(), "Random fruit");
            Intent quiz = shadowOf(activity).getNextStartedActivity();
            // Either the tap started QuizNodeViewActivity or it selected one of the app's nodes;
            // six rounds let both outcomes occur, though neither is forced.
            assertTrue(quiz != null ? QuizNodeViewActivity.class.getName().equals(quiz.getComponent().getClassName())
                    : App.get().getNodeMap().containsValue(NodeItem.selected()));
        }
    }

    @Test
    public void soundAndSpeechFromTheDrawer() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Play a sound");
        // SoundPlayer.getPlayer() is the static player the action used; the STARTED state shows it
        // was prepared and started, using the media info set in keepLocale.
        assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(SoundPlayer.getPlayer()).getState());

        // Locale.US is declared available before the engine checks the language; without it the
        // unsupported-language path of the next test is taken.
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        tapDrawerItem(activity, activity.getSecondDrawer(), "Say 'apple'");
        // The engine speaks nothing until its init listener fires, so initTts reports success
        // before the spoken text is read.
        ShadowTextToSpeech tts = initTts();
        assertEquals(Locale.US, tts.getCurrentLanguage());
        assertEquals("Apple", tts.getLastSpokenText());
    }

    @Test
    public void speechInAnUnsupportedLanguageOffersTheTtsSettings() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Say 'apple'");
        // No language is declared available in this test, so after init the engine finds the
        // language unsupported and nothing is spoken.
        ShadowTextToSpeech tts = initTts();
        assertNull(tts.getLastSpokenText());

        View settings = viewWithText(activity.getWindow().getDecorView(), "Settings");
        assertTrue(texts(activity.getWindow().getDecorView()).contains("This language is not supported by text-to-speech."));
        settings.performClick();
        // The Settings button of the notice must start the system's TTS settings action.
        assertEquals("com.android.settings.TTS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
    }

    @Test
    public void ttsWordRules() {
        MainActivity activity = startApp();
        ShadowTextToSpeech.addLanguageAvailability(Locale.US);
        // Both locales are declared available, so the locale part of each argument, not the
        // device's, decides the language.
        ShadowTextToSpeech.addLanguageAvailability(Locale.GERMANY);
        // "-" on the node's voice icon: the title of the node shown.
        tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        touch(AppTestSupport.currentFragment(activity).getView().findViewById(R.id.item_voice_icon));
        assertEquals("Apple", initTts().getLastSpokenText());

        NodeItem apple = App.get().node("n_apple");
        // Each speak() makes a new engine and initTts reads the latest one. The argument has the
        // form text|locale tag. With the node as tag the test expects "-" to give its title, while
        // "--" and "---" give the other texts asserted below; any other text, such as Pear, is
        // spoken as written.
        ShadowTextToSpeech tts = speak("--|de-DE", apple);
        assertEquals("Malus domestica", tts.getLastSpokenText());
        assertEquals(Locale.GERMANY, tts.getCurrentLanguage());
        assertEquals("Apple is crisp and sweet, grows on trees.", speak("---|en-US", apple).getLastSpokenText().trim());
        assertEquals("Pear", speak("Pear|en-US", apple).getLastSpokenText());
        // tts still refers to the engine of the de-DE call, which the later speak calls must shut
        // down before starting their own.
        assertTrue("an earlier engine is shut down", tts.isShutdown());

        // No locale part, or "-" without a tagged item: nothing is spoken.
        TextToSpeech before = ShadowTextToSpeech.getLastTextToSpeechInstance();
        ActionUtils.consume(action("TEXT_TO_SPEECH", "Pear"));
        ActionUtils.consume(action("TEXT_TO_SPEECH", "-|en-US"));
        // consume's result is not checked here; only the absence of a new engine is checked.
        assertSame(before, ShadowTextToSpeech.getLastTextToSpeechInstance());
    }

    @Test
    public void audioViewPlaysPausesAndShowsTime() {
        MainActivity main = startApp();
        tapDrawerItem(main, main.getFirstDrawer(), "Choose the fruit");
        Intent quiz = shadowOf(main).getNextStartedActivity();
        // The quiz screen is built from the intent the drawer tap started, since Robolectric does
        // not launch started activities by itself.
        Activity activity = Robolectric.buildActivity(QuizNodeViewActivity.class, quiz).setup().get();
        idle();
        AudioView audio = first(activity.getWindow().getDecorView(), AudioView.class);
        assertNotNull(audio);
        assertEquals(View.VISIBLE, audio.getVisibility());
        assertTrue(texts(audio).contains("Listen"));

        audio.findViewById(R.id.play).performClick();
        idle();
        assertTrue(AudioView.getPlayer().isPlaying());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.pause).getVisibility());
        assertEquals(View.GONE, audio.findViewById(R.id.play).getVisibility());
        // The label is minutes:seconds of position over length: 0 ms over the 1000 ms from
        // keepLocale gives 00:00/00:01.
        assertEquals("00:00/00:01", ((TextView) audio.findViewById(R.id.audio_time)).getText().toString());

        SeekBar seek = audio.findViewById(R.id.seekBar);
        // setProgress alone does not seek; calling onStopTrackingTouch, as releasing the finger
        // would, is what makes AudioView move the player.
        seek.setProgress(600);
        shadowOf(seek).getOnSeekBarChangeListener().onStopTrackingTouch(seek);
        idle();
        int position = AudioView.getPlayer().getCurrentPosition();
        // The position lies in [600, 1000): the seek target plus any playback since, but before
        // the end of the one-second source.
        assertTrue("position " + position, position >= 600 && position < 1000);
        // Still 00:00, because any position from 600 to 999 ms is shown in whole seconds.
        assertEquals("00:00/00:01", ((TextView) audio.findViewById(R.id.audio_time)).getText().toString());

        audio.findViewById(R.id.pause).performClick();
        idle();
        assertFalse(AudioView.getPlayer().isPlaying());
        assertEquals(View.VISIBLE, audio.findViewById(R.id.play).getVisibility());
    }

    @Test
    public void audioFileIsTheFirstSoundAmongTheFiles() {
        Node node = AppQurApplication.gson.fromJson("{\"files\":[{\"name\":\"images/apple.png\"},"
                + "{\"name\":\"sounds/apple.wav\"},{\"name\":\"sounds/ding.mp3\"}]}", Node.class);
        // The image is passed over and the first sound file in list order is chosen, although a
        // later entry is also a sound; a node with only images gives null.
        assertEquals("sounds/apple.wav", node.getAudioFile().getName());
        Node pictures = AppQurApplication.gson.fromJson("{\"files\":[{\"name\":\"images/apple.png\"}]}", Node.class);
        assertNull(pictures.getAudioFile());
    }

    @Test
    public void selectLanguageSwitchesTheTextsToGerman() {
        MainActivity activity = startApp();
        tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        tapDrawerItem(activity, activity.getSecondDrawer(), "Deutsch");
        idle();

        // The choice is stored with Gson as a Language object under DEFAULT_LANGUAGE, so it is
        // read back the same way.
        Language saved = (Language) AppQurApplication.getTinyDb().getObject("DEFAULT_LANGUAGE", Language.class, AppQurApplication.gson);
        assertEquals("de", saved.getLanguageCode());
        assertEquals("de", Locale.getDefault().getLanguage());
        // applyLanguage recreates the activity; the new one shows the data in German.
        MainActivity recreated = (MainActivity) AppQurApplication.getCurrentActivity();
        assertEquals("Obst", String.valueOf(((Toolbar) recreated.findViewById(R.id.toolbar)).getTitle()));
        List<String> shown = texts(recreated.findViewById(R.id.frame_container));
        // Apfel present and Apple absent shows that the node texts switched, not only the toolbar.
        assertTrue(shown.toString(), shown.contains("Apfel") && !shown.contains("Apple"));
        // the app's colours, and back from the start screen asks before exit, as after a fresh start
        assertEquals(0xFF2E7D32, ((ColorDrawable) recreated.findViewById(R.id.toolbar).getBackground()).getColor());
        recreated.onBackPressed();
        idle();
        // One fragment left and no finish means the back press only showed the German exit hint.
        assertEquals(1, recreated.getSupportFragmentManager().getFragments().size());
        assertFalse(recreated.isFinishing());
        assertEquals("Zum Beenden erneut Zurück drücken", latestToast());
    }

    @Test
    public void languageChoiceOrder() {
        startApp();
        // Nothing saved: the device language (en-US here) picks English, and the locale the app
        // applies keeps language and country apart.
        assertEquals("en", App.language().getLanguageCode());
        Language device = LocaleHelper.loadLanguage(null);
        assertEquals("en", device.getLanguageCode());
        assertEquals(new Locale("en", "US"), device.locale());
        assertEquals("en", Locale.getDefault().getLanguage());

        // setQualifiers changes the device configuration, and App.language(null) makes the next
        // call choose again: de is offered and picked, fr is not offered, so English is taken
        // instead.
        RuntimeEnvironment.setQualifiers("de");
        App.language(null);
        assertEquals("de", App.language().getLanguageCode());
        RuntimeEnvironment.setQualifiers("fr");
        App.language(null);
        assertEquals("en", App.language().getLanguageCode());

        // A saved language wins over the device's.
        LocaleHelper.saveLanguage(App.byCode("de"), null);
        App.language(null);
        RuntimeEnvironment.setQualifiers("en");
        assertEquals("de", App.language().getLanguageCode());
    }

    @Test
    public void unknownTargetsAreReported() {
        MainActivity activity = startApp();
        // No node on screen: nothing to share.
        tapDrawerItem(activity, activity.getSecondDrawer(), "Share this item");
        assertEquals("Please select an item to share.", latestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());

        // dispatch returns true for SELECT_LANGUAGE even for a code that is not offered; the toast
        // and the missing DEFAULT_LANGUAGE key show it was refused.
        assertTrue(ActionUtils.dispatch(action("SELECT_LANGUAGE", "fr"), activity, null, activity));
        assertEquals("This language is not available.", latestToast());
        assertFalse(AppQurApplication.getTinyDb().contains("DEFAULT_LANGUAGE"));

        // An unknown screen id must store nothing under DEFAULT_SCREEN_ID.
        ActionUtils.dispatch(action("SET_AS_DEFAULT_SCREEN", "nowhere"), activity, null, activity);
        assertFalse(AppQurApplication.getTinyDb().contains("DEFAULT_SCREEN_ID"));

        // Without an argument PLAY_SOUND is not handled, and dispatch returns false.
        assertFalse(ActionUtils.dispatch(action("PLAY_SOUND", null), activity, null, activity));
    }

    // --- helpers

    private static void assertView(String url, Intent intent) {
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(Uri.parse(url), intent.getData());
    }

    /** The intent inside the chooser the activity started last. */
    private static Intent chosen(Activity activity, String title) {
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(title, String.valueOf(chooser.getCharSequenceExtra(Intent.EXTRA_TITLE)));
        return chooser.getParcelableExtra(Intent.EXTRA_INTENT);
    }

    private static String latestToast() {
        // Text toasts carry their text on the shadow; a toast with its own view has none, so the
        // texts of that view's visible TextViews are joined with "|" instead.
        if (ShadowToast.getTextOfLatestToast() != null) return ShadowToast.getTextOfLatestToast();
        return String.join("|", texts(ShadowToast.getLatestToast().getView()));
    }

    /** The title size of Apple's node page, opened anew. */
    private static float appleTitleSize(MainActivity activity) {
        tapDrawerItem(activity, activity.getSecondDrawer(), "Apple (node)");
        return ((TextView) AppTestSupport.currentFragment(activity).getView().findViewById(R.id.item_title)).getTextSize();
    }

    private static double sizeCoefficient() {
        // 1.0 is returned when nothing is stored, which is the coefficient before any size step.
        return AppQurApplication.getTinyDb().getDouble("SIZE_COEFFICIENT", 1.0);
    }

    private static void assertRandom(MainActivity activity, String label, Set<String> allowed) {
        // Six picks of one random action: each picked id must be in the allowed set, and its title
        // must show in the main container, which shows the node opened for it.
        for (int i = 0; i < 6; i++) {
            tapDrawerItem(activity, activity.getSecondDrawer(), label);
            NodeItem picked = NodeItem.selected();
            assertTrue(label + ": " + picked.getId(), allowed.contains(picked.getId()));
            List<String> shown = texts(activity.findViewById(R.id.frame_container));
            assertTrue(label + ": " + shown, shown.contains(picked.title()));
        }
    }

    /** Lets the last TextToSpeech engine report that it is ready, as the platform does. */
    private static ShadowTextToSpeech initTts() {
        ShadowTextToSpeech tts = shadowOf(ShadowTextToSpeech.getLastTextToSpeechInstance());
        // Only SUCCESS is reported; idle() then runs whatever the app posted in reaction, such as
        // setting the language and speaking.
        tts.getOnInitListener().onInit(TextToSpeech.SUCCESS);
        idle();
        return tts;
    }

    private static ShadowTextToSpeech speak(String argument, Object tag) {
        Action action = action("TEXT_TO_SPEECH", argument);
        // The tag is the item that the "-" forms take their texts from; with no tag those forms
        // speak nothing, as the end of ttsWordRules shows.
        action.setTag(tag);
        // consume must accept the action; a false result fails the test before any engine is
        // looked for.
        assertTrue(ActionUtils.consume(action));
        return initTts();
    }

    private static Action action(String type, String argument) {
        // For example, action("PLAY_SOUND", null) gives {"type":{"type":"PLAY_SOUND"}} with no
        // argument key. Both values are pasted in unescaped, so they must hold no quotes or
        // backslashes.
        String json = "{\"type\":{\"type\":\"" + type + "\"}"
                + (argument == null ? "" : ",\"argument\":\"" + argument + "\"") + "}";
        return AppQurApplication.gson.fromJson(json, Action.class);
    }

    /**
     * Depth-first, the view itself before its children in child order; null when no view of the
     * type is found.
     */
    private static <T extends View> T first(View view, Class<T> type) {
        if (type.isInstance(view)) return type.cast(view);
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = first(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }
}
