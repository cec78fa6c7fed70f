package app.clip.ui;

/**
 * The listener the redraw choice dialog is given: the editor's holder, which the dialog reads the
 * editing screen from. It declares no callbacks.
 */
public interface EditingCallback {
}
