package com.dorbevex.android.internal.utils;

import android.content.SharedPreferences;

public class PrefsUtils {

    private PrefsUtils() {
    }

    /**
     * Writes the changes of the editor to disk in the background.
     *
     * @param editor the editor holding the changes
     */
    public static void commitOrApply(SharedPreferences.Editor editor) {
        editor.apply();
    }
}
