/*
 * Listener for a span's trim-out moves, both mid-drag and at the drag's end.
 */
package app.timeline;

public interface OnTrimOutChangeListener {
    /**
     * Gets the span's new trim out point (µs) and whether the drag or step has ended.
     */
    void onChange(long time, boolean isToEnd);
}
