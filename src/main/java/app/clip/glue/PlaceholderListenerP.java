package app.clip.glue;

import app.ui.CallbackD;

/**
 * Another empty CallbackD implementation with no members of its own.
 */
public final class PlaceholderListenerP implements CallbackD {
}
