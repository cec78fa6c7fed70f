package app.clip.glue;

import app.ui.CallbackF;

/**
 * Another empty CallbackF implementation that adds no fields or methods.
 */
public final class PlaceholderListenerN implements CallbackF {
}
