package app.clip.glue;

import app.ui.CallbackE;

/**
 * Another empty CallbackE implementation that declares nothing.
 */
public final class PlaceholderListenerQ implements CallbackE {
}
