// Stand-in for XPopup (com.lxj.xpopup, a popup library not served on Maven Central): soft keyboard helpers.
package com.lxj.xpopup.util;

import android.content.Context;
import android.graphics.Rect;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;

public final class KeyboardUtils {
    /** Height of the window's decor hidden by the soft keyboard when a popup last looked. */
    public static int sDecorViewInvisibleHeightPre;

    private KeyboardUtils() {
    }

    public static void showSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        view.requestFocus();
        if (imm != null) {
            imm.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    public static void hideSoftInput(View view) {
        InputMethodManager imm = (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
        if (imm != null) {
            imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /**
     * Records the part of the decor view below the window's visible frame (the keyboard, when open);
     * returns true when it changed.
     */
    public static boolean updateDecorViewInvisibleHeight(Window window) {
        View decor = window.getDecorView();
        Rect visible = new Rect();
        decor.getWindowVisibleDisplayFrame(visible);
        int height = Math.max(0, decor.getBottom() - visible.bottom);
        if (height == sDecorViewInvisibleHeightPre) {
            return false;
        }
        sDecorViewInvisibleHeightPre = height;
        return true;
    }
}
