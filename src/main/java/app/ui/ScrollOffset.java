/*
 * Mutable holder for one integer offset, starting at zero.
 */
package app.ui;

public final class ScrollOffset {
    public int offset = 0;

    public ScrollOffset() {
    }
}
