// Stand-in for XPopup (com.lxj.xpopup, a popup library not served on Maven Central): a popup's options.
package com.lxj.xpopup.core;

import com.lxj.xpopup.interfaces.XPopupCallback;

public class PopupInfo {
    public boolean isDismissOnTouchOutside = true;
    public boolean isDismissOnBackPressed = true;
    public boolean hasShadowBg = true;
    public int shadowBgColor = 0x7F000000;
    public boolean autoOpenSoftInput = false;
    /** Kept as set; the popup lies over the activity's content in any case. */
    public boolean hasNavigationBar = true;
    public XPopupCallback xPopupCallback;
}
