/*
 * Two-method callback for confirming or cancelling an action.
 */
package app.editing.callback;

public interface Callback {
    void onConfirm();

    void onCancel();
}
