// Stand-in for the maker's library com.cynevel.lib (not served): LogUtils, written from its callers.
package com.cynevel.lib.utils;

public final class LogUtils {
    private LogUtils() {
    }

    public static void i(String tag, String msg) {
        LogUtil.i(tag, msg);
    }
}
