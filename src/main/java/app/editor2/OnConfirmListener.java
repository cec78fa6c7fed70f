/*
 * No-argument confirmation callback with the same shape as OnConfirmCallback.
 */
package app.editor2;

public interface OnConfirmListener {
    void onConfirm();
}
