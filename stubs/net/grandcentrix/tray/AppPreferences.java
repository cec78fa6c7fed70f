// Stand-in for Tray (net.grandcentrix.tray, a preferences library not served on Maven Central): the app's
// stored preferences, kept in the app's SharedPreferences.
package net.grandcentrix.tray;

import android.content.Context;
import android.content.SharedPreferences;

import net.grandcentrix.tray.core.TrayItem;

public class AppPreferences {
    private final SharedPreferences preferences;

    public AppPreferences(Context context) {
        // Real Tray keeps its preferences in its own ContentProvider-backed database; this stub
        // reads a private SharedPreferences file instead.
        preferences = context.getApplicationContext().getSharedPreferences("tray_app_preferences", Context.MODE_PRIVATE);
    }

    /** The stored item, or null when nothing is stored under the key. */
    public TrayItem getPref(String key) {
        String value = preferences.getString(key, null);
        return value == null ? null : new TrayItem(value);
    }
}
