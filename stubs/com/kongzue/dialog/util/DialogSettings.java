// Stand-in for Kongzue DialogV3 (com.kongzue.dialog, a dialog library not served on Maven Central): its
// global dialog settings.
package com.kongzue.dialog.util;

public class DialogSettings {
    public enum STYLE {
        STYLE_MATERIAL, STYLE_KONGZUE, STYLE_IOS, STYLE_MIUI
    }

    public static STYLE style = STYLE.STYLE_MATERIAL;
    public static boolean modalDialog = false;
    public static boolean cancelableTipDialog = false;
    public static boolean cancelable = true;
}
