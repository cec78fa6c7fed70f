package app.ui;

/** A listener type of the glue's placeholder listeners; it declares no callbacks. */
public interface CallbackE {
}
