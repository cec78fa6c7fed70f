/*
 * Logs debug and error messages under one tag, printing null as empty.
 */
package R;

import android.util.Log;

public abstract class Logger {
    public static void debug(String str) {
        Log.d("Logger", str == null ? "" : str);
    }

    public static void error(String str) {
        Log.e("Logger", str == null ? "" : str);
    }
}
