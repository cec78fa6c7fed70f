/*
 * Keeps a reference to the subtitle removal fragment as a scroll touch listener.
 */
package app.blur;

public final class BindingHolder implements ScrollTouchListener {
    public final SubtitleRemoveFragment binding;

    public BindingHolder(SubtitleRemoveFragment subtitleRemoveFragment) {
        this.binding = subtitleRemoveFragment;
    }
}
