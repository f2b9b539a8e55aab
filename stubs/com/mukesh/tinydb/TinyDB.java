// Stand-in for the unserved tinydb library: a small key-value store on the app's default
// SharedPreferences. Objects are stored as JSON with the caller's Gson; a list of strings is stored
// as one JSON array string (Gson). Missing keys give "", 0, the given default or an empty list.
package com.mukesh.tinydb;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.gson.Gson;
import com.google.gson.JsonParseException;
import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.Map;

public class TinyDB {

    private static final Type STRING_LIST = new TypeToken<ArrayList<String>>() { }.getType();
    private static final Gson LIST_GSON = new Gson();

    private final SharedPreferences preferences;

    public TinyDB(Context context) {
        preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    public String getString(String key) {
        return preferences.getString(key, "");
    }

    public void putString(String key, String value) {
        preferences.edit().putString(key, value).apply();
    }

    public int getInt(String key) {
        return preferences.getInt(key, 0);
    }

    public void putInt(String key, int value) {
        preferences.edit().putInt(key, value).apply();
    }

    /** Doubles are kept as their text, so no precision is lost. */
    public double getDouble(String key, double defaultValue) {
        String text = preferences.getString(key, null);
        if (text == null) {
            return defaultValue;
        }
        try {
            return Double.parseDouble(text);
        } catch (NumberFormatException e) {
            return defaultValue;
        }
    }

    public void putDouble(String key, double value) {
        preferences.edit().putString(key, String.valueOf(value)).apply();
    }

    public ArrayList<String> getListString(String key) {
        String json = preferences.getString(key, null);
        if (json == null || json.isEmpty()) {
            return new ArrayList<>();
        }
        try {
            ArrayList<String> list = LIST_GSON.fromJson(json, STRING_LIST);
            return list != null ? list : new ArrayList<>();
        } catch (JsonParseException e) {
            return new ArrayList<>();
        }
    }

    public void putListString(String key, ArrayList<String> list) {
        preferences.edit().putString(key, LIST_GSON.toJson(list != null ? list : new ArrayList<String>())).apply();
    }

    public boolean contains(String key) {
        return preferences.contains(key);
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }

    public Map<String, ?> getAll() {
        return preferences.getAll();
    }

    /** The stored JSON read into the given class with the given Gson; null if the key is missing. */
    public Object getObject(String key, Class<?> type, Gson gson) {
        String json = preferences.getString(key, null);
        if (json == null) {
            return null;
        }
        return gson.fromJson(json, type);
    }

    public void putObject(String key, Object value, Gson gson) {
        preferences.edit().putString(key, gson.toJson(value)).apply();
    }
}
