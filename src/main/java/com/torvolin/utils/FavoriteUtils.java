/*
 * Keeps favourite template ids as a string set under "favorite_ids" and an int view count per
 * template under "views_" plus its id, all in the package-named preferences file that
 * AppController also opens. Every change writes with apply, so the disk write happens in the
 * background.
 */
package com.torvolin.utils;

import android.content.Context;
import android.content.SharedPreferences;

import com.torvolin.AppController;

import java.util.HashSet;
import java.util.Set;

/**
 * Favourite template ids and per-template view counts, kept in the app preferences.
 */
public class FavoriteUtils {
    private static final String KEY_FAVORITES = "favorite_ids";
    private static final String KEY_VIEWS_PREFIX = "views_";

    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE);
    }

    /**
     * Depends on AppController.onCreate having set the instance.
     */
    public static SharedPreferences getPreferences() {
        return prefs(AppController.getInstance());
    }

    public static void putBoolean(String key, boolean value) {
        getPreferences().edit().putBoolean(key, value).apply();
    }

    /**
     * A copy of the stored ids; changing it does not change the preferences.
     */
    public static Set<String> getFavoriteIds(Context context) {
        // The copy matters: SharedPreferences does not allow changing the set it returns, so add
        // and remove edit this copy and store it whole.
        return new HashSet<>(prefs(context).getStringSet(KEY_FAVORITES, new HashSet<String>()));
    }

    public static boolean isFavorite(Context context, String id) {
        return getFavoriteIds(context).contains(id);
    }

    public static void addFavorite(Context context, String id) {
        Set<String> ids = getFavoriteIds(context);
        ids.add(id);
        prefs(context).edit().putStringSet(KEY_FAVORITES, ids).apply();
    }

    public static void removeFavorite(Context context, String id) {
        Set<String> ids = getFavoriteIds(context);
        ids.remove(id);
        prefs(context).edit().putStringSet(KEY_FAVORITES, ids).apply();
    }

    /**
     * Counts one more opening of the template with this id.
     */
    public static void recordView(Context context, String id) {
        SharedPreferences sp = prefs(context);
        // Reads the current count, defaulting to 0, and stores one more; for example views_42 at 3
        // becomes 4.
        sp.edit().putInt(KEY_VIEWS_PREFIX + id, sp.getInt(KEY_VIEWS_PREFIX + id, 0) + 1).apply();
    }
}
