/*
 * Static accessors for booleans and ints in the private yo_priv preferences file, reached through
 * the Context stored by yo.yo(Context). If any accessor runs before that setup, getCtx is null and
 * the call throws NullPointerException.
 */
package com.torvarix.yo;

import android.content.Context;
import android.content.SharedPreferences;

/** The settings layer's private preferences (defaults false and 0). */
public final class shp {
    private shp() {
    }

    private static SharedPreferences prefs() {
        return yo.getCtx().getSharedPreferences("yo_priv", Context.MODE_PRIVATE);
    }

    public static boolean getBooleanPriv(String key) {
        return prefs().getBoolean(key, false);
    }

    public static int getIntPriv(String key) {
        return prefs().getInt(key, 0);
    }

    public static void setBooleanPriv(String key, boolean value) {
        // apply writes to disk in the background, but a later get from the same process already
        // sees the new value.
        prefs().edit().putBoolean(key, value).apply();
    }

    public static void setIntPriv(String key, int value) {
        prefs().edit().putInt(key, value).apply();
    }
}
