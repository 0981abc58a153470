/*
 * Wraps the private "setting" preferences file and reads the full-screen flag from it.
 */
package com.telnorex.proanime_wallpapers.utilities;

import android.content.Context;
import android.content.SharedPreferences;

public class SharedPref {

    public static final String PREFERENCES = "setting";
    public static final String FULL_SCREEN = "full_screen";

    private final SharedPreferences sharedPreferences;

    public SharedPref(Context context) {
        sharedPreferences = context.getSharedPreferences(PREFERENCES, Context.MODE_PRIVATE);
    }

    public Boolean getIsFullScreen() {
        // Returns false when the flag has never been written.
        return sharedPreferences.getBoolean(FULL_SCREEN, false);
    }
}
