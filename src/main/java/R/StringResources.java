/*
 * Looks up a string resource through the app context; when the id has no resource it returns the
 * id itself as decimal text, so a missing id 42 yields "42".
 */
package R;

import android.content.res.Resources;

import app.core.AppContextHolder;

import com.syvavan.clip.module.BaseApp;

public abstract class StringResources {
    public static String getStringOrDefault(int res) {
        String defaultText;
        try {
            BaseApp app = BaseApp.instance;
            defaultText = AppContextHolder.getContext().getString(res);
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
            defaultText = String.valueOf(res);
        }
        return defaultText;
    }
}
