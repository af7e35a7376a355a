/*
 * Reads and writes string lists in the default SharedPreferences, the file PrefLoader also uses,
 * so keys must not collide. putListString turns a list into JSON text, and getListString parses it
 * back into a new list on each call.
 */
package belrozo.photocallerscreen.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import org.json.JSONArray;
import org.json.JSONException;

import java.util.ArrayList;

/**
 * Stores lists of strings in the default SharedPreferences, each list as one JSON array, so that
 * order and every character of each string survive.
 */
public class TinyDB {
    private final SharedPreferences preferences;

    public TinyDB(Context appContext) {
        preferences = PreferenceManager.getDefaultSharedPreferences(appContext);
    }

    /**
     * The list stored under key, or an empty list when nothing is stored.
     */
    public ArrayList<String> getListString(String key) {
        ArrayList<String> list = new ArrayList<>();
        try {
            // The "[]" default makes a missing key parse to an empty array. Stored text that
            // doesn't parse as a JSON array prints a stack trace and also yields an empty list.
            JSONArray array = new JSONArray(preferences.getString(key, "[]"));
            for (int i = 0; i < array.length(); i++) {
                list.add(array.getString(i));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return list;
    }

    public void putListString(String key, ArrayList<String> stringList) {
        // apply updates the in-memory preferences at once and writes to disk in the background, so
        // a new TinyDB reads the list back straight away.
        preferences.edit().putString(key, new JSONArray(stringList).toString()).apply();
    }

    public void remove(String key) {
        preferences.edit().remove(key).apply();
    }
}
