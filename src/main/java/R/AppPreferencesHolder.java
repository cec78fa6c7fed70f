/*
 * Wraps a Tray AppPreferences built from the application; the static instance slot starts null
 * until something assigns it.
 */
package R;

import android.app.Application;

import net.grandcentrix.tray.AppPreferences;

public final class AppPreferencesHolder {
    public final AppPreferences preferences;
    public static AppPreferencesHolder instance;

    public AppPreferencesHolder(Application application) {
        preferences = new AppPreferences(application);
    }
}
