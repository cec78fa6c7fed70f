// Stand-in for the maker's library com.cynevel.lib (not served): SizeUtils, written from its callers.
package com.cynevel.lib.utils;

import android.content.res.Resources;

public final class SizeUtils {
    private SizeUtils() {
    }

    public static int dp2px(float dp) {
        return (int) (dp * Resources.getSystem().getDisplayMetrics().density + 0.5f);
    }
}
