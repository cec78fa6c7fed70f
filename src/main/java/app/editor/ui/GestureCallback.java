/*
 * Callback with three argument-free hooks: gesture begin, update and end.
 */
package app.editor.ui;

public interface GestureCallback {

    void onBegin();

    void onUpdate();

    void onEnd();
}
