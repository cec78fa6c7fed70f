// Stand-in for the maker's library com.cynevel.lib (not served): ToastUtils, written from its callers.
// Shows the text in a Toast over the app context, on the main thread.
package com.cynevel.lib.utils;

import android.os.Looper;
import android.widget.Toast;

import com.cynevel.lib.Global;

public final class ToastUtils {
    private ToastUtils() {
    }

    public static void showShortToast(String text) {
        show(text, Toast.LENGTH_SHORT);
    }

    public static void showLongToast(String text) {
        show(text, Toast.LENGTH_LONG);
    }

    private static void show(String text, int duration) {
        Runnable toast = () -> Toast.makeText(Global.getContext(), text, duration).show();
        if (Looper.myLooper() == Looper.getMainLooper()) {
            toast.run();
        } else {
            Global.getMainThreadHandler().post(toast);
        }
    }
}
