/*
 * Stores the chosen language, works out a default from the system locale when none is stored, and
 * applies a language to a Context. saveLanguage and loadLanguage share the TinyDB key
 * "DEFAULT_LANGUAGE", serialized with the application's Gson. wrapWithSavedLanguage chains
 * loadLanguage into wrapContextWithLanguage, which picks the API 24+ path or the legacy path. A
 * null Context means the application's own TinyDB and instance are used.
 */
package com.norvino.fruits.plus.utils;

import android.annotation.TargetApi;
import android.content.Context;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Build;

import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;
import com.norvino.fruits.plus.models.Language;

import java.util.Locale;

public class LocaleHelper {
    public static void saveLanguage(Language language,Context context){
        com.mukesh.tinydb.TinyDB tinyDb = context == null ? AppQurApplication.getTinyDb() : new com.mukesh.tinydb.TinyDB(context);
        tinyDb.putObject("DEFAULT_LANGUAGE", language, AppQurApplication.gson);

        // The resource update needs API 17 for Configuration.setLocale; below that only the stored
        // value changes.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try{
                Context ctx = context == null ? AppQurApplication.getInstance() : context;
                Locale locale = language.locale();

                Configuration config = ctx.getResources().getConfiguration();

                // Set the locale of the current configuration
                config.setLocale(locale);

                ctx.createConfigurationContext(config);

                Resources resources = ctx.getResources();
                // Updating the resources in place is what lets strings read later through this
                // context use the new locale.
                resources.updateConfiguration(config, resources.getDisplayMetrics());
            }catch (Exception e){
                com.orhanobut.logger.Logger.d(e.getMessage(), e);
            }
        }
    }

    public static Language loadLanguage(Context context){
        com.mukesh.tinydb.TinyDB tinyDb = context == null ? AppQurApplication.getTinyDb() : new com.mukesh.tinydb.TinyDB(context);
        Language language = null;
        // A missing key and an object that deserializes to null both fall through to the
        // system-locale default below.
        if(tinyDb.contains("DEFAULT_LANGUAGE")){
            language = (Language) tinyDb.getObject("DEFAULT_LANGUAGE", Language.class, AppQurApplication.gson);
        }
        if(language == null){
            language = new Language();
            try {
                Locale locale;
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                    locale = Resources.getSystem().getConfiguration().getLocales().get(0);
                } else {
                    //noinspection deprecation
                    locale = Resources.getSystem().getConfiguration().locale;
                }
                // A null locale, or language "us" with a blank country, is replaced by Locale.US,
                // giving language code "en" and country code "US".
                if(locale == null){
                    locale = Locale.US;
                }else if("us".equals(locale.getLanguage()) && AppHelper.isBlankString(locale.getCountry())){
                    locale = Locale.US;
                }

                language.setName(locale.getDisplayName());
                language.setLanguageCode(locale.getLanguage());
                language.setCountryCode(locale.getCountry());
                language.setCountry(locale.getDisplayCountry());
            }catch (Exception e){
                Locale locale = Locale.getDefault();
                language.setName(locale.getDisplayName());
                language.setLanguageCode(locale.getLanguage());
                language.setCountryCode(locale.getCountry());
                language.setCountry(locale.getDisplayCountry());
            }
        }
        return language;
    }

    public static Context wrapWithSavedLanguage(Context context){
        return wrapContextWithLanguage(context, loadLanguage(context));
    }
    public static Context wrapContextWithLanguage(final Context c,final Language language) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            return wrapContextApi24(c, language);
        } else {
            return wrapContextLegacy(c, language);
        }
    }

    @TargetApi(24)
    private static Context wrapContextApi24(final Context c,Language language) {
        final Locale locale = language.locale();
        // Locale.setDefault changes the default for the whole process, so formatting elsewhere
        // follows the chosen language too.
        Locale.setDefault(locale);
        final Configuration configuration = c.getResources().getConfiguration();
        configuration.setLocale(locale);
        configuration.setLayoutDirection(locale);
        // Returns a new Context carrying the configuration; callers must use the returned object.
        return c.createConfigurationContext(configuration);
    }

    private static Context wrapContextLegacy(final Context c,Language language) {
        final Locale locale = language.locale();
        Locale.setDefault(locale);
        final Resources resources = c.getResources();
        final Configuration configuration = resources.getConfiguration();
        configuration.locale = locale;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            configuration.setLayoutDirection(locale);
        }
        // Unlike the API 24 path, this changes the given context's resources and returns that same
        // context.
        resources.updateConfiguration(configuration, resources.getDisplayMetrics());
        return c;
    }
}
