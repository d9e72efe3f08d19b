package com.torvolin;

import android.content.Context;

/**
 * Reads the user's settings from the app preferences.
 */
public class AppSettingsChecker {

    /**
     * The tap sound is on unless "sound_enabled" was stored as false.
     */
    public static boolean isSoundEnabled(Context context) {
        // Same file as AppController.preferences; a missing key counts as enabled.
        return context.getSharedPreferences(context.getPackageName(), Context.MODE_PRIVATE)
                .getBoolean("sound_enabled", true);
    }
}
