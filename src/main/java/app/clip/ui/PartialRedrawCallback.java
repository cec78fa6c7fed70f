package app.clip.ui;

/**
 * The prompt dialog's listener on the partial redraw screen; the dialog reaches the screen through
 * the holder that implements it.
 */
public interface PartialRedrawCallback {
}
