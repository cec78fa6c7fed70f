/*
 * A keyboard state listener whose open and close callbacks do nothing.
 */
package app.clip.ui;

import com.syvavan.libcore.util.KeyboardManager;

public final class EmptyKeyboardListener implements KeyboardManager.OnKeyboardSateListener {
    @Override
    public void onOpenKeyboard(final int i) {
    }
    @Override
    public void onCloseKeyboard() {
    }
}
