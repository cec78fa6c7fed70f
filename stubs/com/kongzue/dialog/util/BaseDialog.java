// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, a dialog library not served on Maven Central): the
// base of its dialogs.
package com.kongzue.dialog.util;

public abstract class BaseDialog {
    /** Releases the dialogs the library keeps; the project shows none of them, so none are kept. */
    public static void unload() {
    }
}
