/*
 * Speaks words through Android TextToSpeech. Input arrives as an action argument "word|locale", as
 * text with an optional "|locale" suffix, or as text plus a Locale. Each request builds a new
 * TtsWrapper whose engine replaces the previous one and shuts it down. The language is set and the
 * words spoken only once the engine's init callback reports success. Otherwise a snackbar offers
 * the TTS settings, or a toast reports the failure.
 */
package com.norvino.fruits.plus.utils;

import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.support.design.widget.Snackbar;
import android.speech.tts.TextToSpeech;
import android.view.View;
import android.widget.Toast;

import com.orhanobut.logger.Logger;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.R;
import com.norvino.fruits.plus.models.Action;
import com.norvino.fruits.plus.models.App;
import com.norvino.fruits.plus.models.Titleble;

import de.mateware.snacky.Snacky;

import java.util.Locale;
import java.util.StringTokenizer;

public class TtsUtils {
    static public void speakAction(Action action){
        try {
            // The argument must hold at least "word|locale", or args[1] throws and the call only
            // logs. The placeholders -, -- and --- select the tag's title, title2, or plain-text
            // body. The tag must be a Titleble, or the cast throws into the same catch.
            String[] args = action.getArgument().split("[|]");
            String word = args[0];
            String localeString = args[1];
            if ("-".equalsIgnoreCase(word)) {
                word = ((Titleble) action.getTag()).title();
            } else if ("--".equalsIgnoreCase(word)) {
                word = ((Titleble) action.getTag()).title2();
            } else if ("---".equals(word)){
                word = AppHelper.htmlToPlainText(((Titleble) action.getTag()).body());
            }
            speakWord(AppQurApplication.getInstance(), word, localeString);
        } catch (Exception e){
            Logger.e(e, "action.tostring()="+action.toString());
        }
    }

    public static void speak(Context context, String text, Locale locale){
        new TtsWrapper().init(context, text, null, locale);
    }

    public static void speakText(Context context, String text){
        // Only the first two parts are used, so "apple|en-US" speaks apple in en-US. A trailing
        // pipe with nothing after it splits into one part, so parts[1] throws out of this method.
        if (text.contains("|")){
            String[] parts = text.split("[|]");
            speakWord(context, parts[0], parts[1]);
        } else {
            speak(context, text, App.language().locale());
        }
    }

    public static void speakWord(Context context, String word, String localeString){
        Logger.d("word="+ word +"; locale="+localeString);
        try {
            new TtsWrapper().init(context, word, localeString, null);
        } catch (Throwable th){
            Logger.d("TtsUtils.ttsPlay()", th);
        }
    }

    public static Locale parseLocale(String ISO639){
        // Splits on hyphens: "en-US" gives language en and country US, while "fr" gives fr with an
        // empty country. Any parts past the second are ignored.
        StringTokenizer st = new StringTokenizer(ISO639,"-");
        String lang = st.hasMoreTokens()?String.valueOf(st.nextElement()):"";
        String country = st.hasMoreTokens()?String.valueOf(st.nextElement()):"";
        return new Locale(lang, country);
    }

    /**
     * Every call builds a new TextToSpeech engine and shuts the previous call's engine down, as
     * its speech would be flushed anyway. Speaking happens later, in its init callback.
     */
    public static class TtsWrapper {
        /**
         * This field is static so the next init can find and shut down the engine still held from
         * the previous request.
         */
        static TextToSpeech current;
        String word;
        TextToSpeech tts;

        void init(Context context, String word, String locale, Locale mainLocale) {
            this.word = word;
            if (current != null) current.shutdown();
            // The listener forwards its captured arguments to onInit, which also reads the tts
            // field assigned here.
            tts = current = new TextToSpeech(context, (status)->onInit(word, locale, mainLocale, context, status));
        }

        private void onInit(String word, String locale, Locale mainLocale, Context context, int status){
            Logger.d("TtsWrapper.speak(word="+ word +", locale="+locale+"); Status="+status);
            if (status == TextToSpeech.SUCCESS) {
                // An explicit Locale wins; otherwise the string passed in from speakWord is
                // parsed.
                Locale locale1 = mainLocale==null?parseLocale(locale):mainLocale;
                int res = tts.setLanguage(locale1);
                if (res == TextToSpeech.LANG_MISSING_DATA || res == TextToSpeech.LANG_NOT_SUPPORTED) {
                    Snacky.builder().setActivity(AppQurApplication.getCurrentActivity())
                            .setActionText(R.string.tts_settings)
                            .setActionClickListener(v-> openTtsSettings(v))
                            .setText(R.string.tts_language_is_not_supported)
                            .setDuration(Snackbar.LENGTH_LONG)
                            .build()
                            .show();
                } else {
                    speakText();
                }
            } else {
                Toast.makeText(context, "Couldn't initialize tts.", Toast.LENGTH_SHORT).show();
            }
        }

        private static void openTtsSettings(View v) {
            Intent intent = new Intent();
            intent.setAction("com.android.settings.TTS_SETTINGS");
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            AppQurApplication.getCurrentActivity().startActivity(intent);
        }

        private void speakText() {
            if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
                // QUEUE_FLUSH drops anything this engine was still speaking. This four-argument
                // form exists only from API 21.
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null, null);
            } else {
                tts.speak(word, TextToSpeech.QUEUE_FLUSH, null);
            }
        }
    }
}
