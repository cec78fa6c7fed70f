/*
 * No-argument callback; both confirm listeners for the popups implement it.
 */
package app.editor2;

public interface OnConfirmCallback {
    void onConfirm();
}
