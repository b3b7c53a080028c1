/*
 * Reads and writes one private preferences file named "xiaodong"; list values go through Gson as a
 * JSON string array.
 */
package com.solsalin.wuyuzhou.xiaodong.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The app's settings: plain strings, and string lists stored as one JSON array. */
public class SaveData {
    private static final Gson gson = new Gson();

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences("xiaodong", Context.MODE_PRIVATE);
    }

    public static String getString(Context context, String key) {
        // A missing key reads as an empty string, which getStrListValue treats as an empty list.
        return prefs(context).getString(key, "");
    }

    public static void putString(Context context, String key, String value) {
        // apply saves in the background and reports no failure.
        prefs(context).edit().putString(key, value).apply();
    }

    public static List<String> getStrListValue(Context context, String key) {
        String json = getString(context, key);
        if (json.equals("")) {
            return new ArrayList<>();
        }
        // Copied into an ArrayList because Arrays.asList is fixed-size, so callers can add to the
        // result.
        return new ArrayList<>(Arrays.asList(gson.fromJson(json, String[].class)));
    }

    public static void putStrListValue(Context context, String key, List<String> list) {
        putString(context, key, gson.toJson(list));
    }
}
