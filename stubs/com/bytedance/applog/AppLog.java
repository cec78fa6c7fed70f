// Stand-in for the Bytedance applog SDK (an analytics service, not rebuilt). No device advertising id
// can be read here, so the id it reports is one made at the first start and kept in the app's
// preferences, as the id of this install.
package com.bytedance.applog;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import java.util.UUID;

public final class AppLog {
    private static String oaid;

    private AppLog() {
    }

    public static synchronized void init(Context context, InitConfig config, Activity activity) {
        SharedPreferences prefs = context.getSharedPreferences("applog_stand_in", Context.MODE_PRIVATE);
        oaid = prefs.getString("oaid", null);
        if (oaid == null) {
            oaid = UUID.randomUUID().toString();
            prefs.edit().putString("oaid", oaid).apply();
        }
        Log.i("AppLog", "init appId=" + config.getAppId() + " channel=" + config.getChannel());
    }

    /** The observer hears the id on the main thread once the SDK has been started. */
    public static synchronized void setOaidObserver(IOaidObserver observer) {
        final String id = oaid;
        if (id != null) {
            new Handler(Looper.getMainLooper()).post(() -> observer.onOaidLoaded(new IOaidObserver.Oaid(id)));
        }
    }
}
