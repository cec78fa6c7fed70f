/*
 * Listener for a span's trim-in moves, both mid-drag and at the drag's end.
 */
package app.timeline;

public interface OnTrimInChangeListener {
    /**
     * Gets the span's new trim in point (µs) and whether the drag or step has ended.
     */
    void onChange(long time, boolean isToEnd);
}
