/*
 * Loads the app's configuration from a data.json file through Gson into one shared static App
 * instance, then indexes its screens and their node items into lookup maps by machine name, id and
 * code. get() loads on first use and reload() swaps in a fresh instance, so screen(), node() and
 * nodeByCode() read whatever the latest reload built. The active language is cached separately in
 * a static field and resolved from a stored preference, the system locale or the configured
 * languages; clearKeys() and its helpers drop the stored preferences.
 */
package com.norvino.fruits.plus.models;

import android.content.res.Resources;
import android.os.Build;

import com.orhanobut.logger.Logger;
import com.google.gson.annotations.SerializedName;
import com.norvino.fruits.plus.AppHelper;
import com.norvino.fruits.plus.AppQurApplication;

import java.io.FileReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Serializable;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

import lombok.Data;
import lombok.SneakyThrows;
import lombok.ToString;

@Data
@ToString(exclude = {"screenMap", "nodeMap", "nodeMapByCode"})
public class App implements Serializable {
    // Filled by reload() after parsing; when two entries share a key, the one indexed last wins.
    Map<String, Screen> screenMap = new HashMap<>();
    Map<String, NodeItem> nodeMap = new HashMap<>();
    Map<String, NodeItem> nodeMapByCode = new HashMap<>();

    String name;
    List<Translate> names;
    // The JSON key is "package", a Java keyword, so it is mapped here through SerializedName.
    @SerializedName("package")
    String packageName;
    File icon;
    DrawerNavigation first;
    DrawerNavigation second;
    StyleColor styleColor;
    private String defaultScreen;
    List<Screen> screens;
    List<Language> languages;
    String versionName;
    String versionCode;
    List<File> files;
    String backExitMessage;
    List<Translate> backExitMessages;
    boolean globalSearch;
    boolean hideActionbar;
    boolean favoriteEnable;
    boolean scannerOnShake;
    boolean useCamera;
    String ganalytics;
    String adMobAppId;
    String updater;

    // Replaced as a whole by each successful reload(); a failed parse returns before assignment,
    // so the old instance stays.
    private static App instance;

    // Cached active language; null means language() resolves it again on its next call.
    private static Language language;

    // If the first reload() fails, instance stays null and so does the result.
    public static App get() {
        if (instance == null) {
            reload();
        }
        return instance;
    }

    @SneakyThrows
    public static boolean reload() {
        String previewPath = AppQurApplication.getTinyDb().getString("PREVIEW_PATH");

        // Kept so its maps can be emptied once the new instance exists; a failed load returns
        // earlier and leaves them intact.
        App previous = instance;

        // Preview builds read the data file from the preview folder, others from the assets
        if (AppHelper.isPreviewApp()) {
            java.io.File file = new java.io.File(previewPath, "data.json");
            try (FileReader fileReader = new FileReader(file)) {
                instance = AppQurApplication.gson.fromJson(fileReader, App.class);
            } catch (Exception e) {
                Logger.e(e, "App.reload()");
                return false;
            }
        } else {
            try (InputStream input = AppQurApplication.getInstance().getAssets().open("data.json")) {
                InputStreamReader reader = new InputStreamReader(input);
                instance = AppQurApplication.gson.fromJson(reader, App.class);
                reader.close();
            } catch (IOException e) {
                Logger.e(e, "App.reload()");
                return false;
            }
        }

        // Empties the lookup maps of the previous instance once a new one has replaced it.
        if (previous != null) {
            previous.screenMap.clear();
            previous.nodeMap.clear();
            previous.nodeMapByCode.clear();
        }

        // Each screen is indexed by machine name, and each of its node items gets a back reference
        // to that screen before being indexed by id and by code.
        for (Screen screen : instance.screens) {
            instance.screenMap.put(screen.machineName, screen);
            if (screen.getNodeItems() != null) {
                for (NodeItem nodeItem : screen.getNodeItems()) {
                    nodeItem.setScreen(screen);

                    instance.nodeMap.put(nodeItem.id, nodeItem);
                    instance.nodeMapByCode.put(nodeItem.getCode(), nodeItem);
                }
            }
        }
        // When the configured default name matches no screen or is absent, the first screen in the
        // list becomes the default.
        if (instance.screenMap.get(instance.defaultScreen) == null) {
            instance.defaultScreen = instance.screens.get(0).machineName;
        }
        return true;
    }

    public static Language language() {
        if (language == null) {
            try {
                // Order of choice: a language saved under DEFAULT_LANGUAGE, then the configured
                // language whose code matches the system language ignoring case, then the first
                // configured language, and last a Language built from the default locale. Example:
                // system "de" with configured "en" and "de" picks "de"; with only "en" and "fr" it
                // picks "en".
                if (AppQurApplication.getTinyDb().contains("DEFAULT_LANGUAGE")) {
                    language = (Language) AppQurApplication.getTinyDb()
                            .getObject("DEFAULT_LANGUAGE", Language.class, AppQurApplication.gson);
                } else {
                    String sysLanguage;
                    try {
                        // From Android N the configuration holds a locale list, whose first entry
                        // is used; older versions expose a single locale field.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                            sysLanguage = Resources.getSystem().getConfiguration().getLocales().get(0).getLanguage();
                        } else {
                            sysLanguage = Resources.getSystem().getConfiguration().locale.getLanguage();
                        }
                    } catch (Exception e) {
                        sysLanguage = Locale.getDefault().getLanguage();
                    }

                    if (instance != null && !AppHelper.isEmptyValue(instance.languages)) {
                        for (Language l : instance.languages) {
                            if (AppHelper.equalsIgnoreCaseSafe(sysLanguage, l.languageCode)) {
                                language = l;
                                break;
                            }
                        }
                    }
                    if (language == null && instance != null) {
                        language = instance.languages.get(0);
                    }
                }
            } catch (Throwable e) {
                Logger.e(e, "App.language()");
            }
        }
        if (language == null) {
            language = Language.locale(Locale.getDefault());
        }
        return language;
    }

    // Returns null when no configuration is loaded or no language code matches, ignoring case.
    public static Language byCode(String code) {
        if (instance != null && !AppHelper.isEmptyValue(instance.languages)) {
            for (Language item : instance.languages) {
                if (AppHelper.equalsIgnoreCaseSafe(code, item.languageCode)) {
                    return item;
                }
            }
        }
        return null;
    }

    // Drops the saved language, every saved tag node-id list and the saved default screen, so
    // defaults are worked out again.
    public static void clearKeys() {
        clearLanguage();
        clearTagKeys();
        AppQurApplication.getTinyDb().remove("DEFAULT_SCREEN_ID");
    }

    public static void clearLanguage() {
        AppQurApplication.getTinyDb().remove("DEFAULT_LANGUAGE");
        language = null;
    }

    public static void clearTagKeys() {
        Set<String> keys = AppQurApplication.getTinyDb().getAll().keySet();
        for (String key : keys) {
            if (key.startsWith("NODE_IDS_tags_")) {
                AppQurApplication.getTinyDb().remove(key);
            }
        }
    }

    // Only sets the in-memory choice; nothing is written under DEFAULT_LANGUAGE here.
    public static void language(Language languageItem) {
        language = languageItem;
    }

    // A screen id saved under DEFAULT_SCREEN_ID wins when it names a known screen; otherwise the
    // default settled by reload() is used.
    public Screen defaultScreen() {
        String defScreen = AppQurApplication.getTinyDb().getString("DEFAULT_SCREEN_ID");
        if (screenMap.containsKey(defScreen)) {
            return searchScreen(defScreen);
        } else {
            return searchScreen(defaultScreen);
        }
    }

    public Screen screen(String screenName) {
        if (screenName != null && screenName.startsWith("screen://")) {
            screenName = screenName.replace("screen://", "");
        }
        return searchScreen(screenName);
    }

    private Screen searchScreen(String screenName) {
        // "name#target" picks screen "name" and records the target as its goto id on the shared
        // Screen object, e.g. "home#42" returns screen "home" with gotoId "42"; text after a
        // second "#" is ignored.
        if (screenName != null && screenName.contains("#")) {
            String[] split = screenName.split("#");
            Screen screen = screenMap.get(split[0]);
            if (screen != null) screen.setGotoId(split[1]);
            return screen;
        }
        return screenMap.get(screenName);
    }

    // Returns null for an unknown id.
    public NodeItem node(String id) {
        return nodeMap.get(id);
    }

    public NodeItem nodeByCode(String code) {
        if (code != null && code.startsWith("node://")) {
            code = code.replace("node://", "");
        }
        return nodeMapByCode.get(code);
    }

}
