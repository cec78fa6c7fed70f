/*
 * Receives a timeline time in microseconds and a flag for user action.
 */
package app.timeline;

public interface TimeChangeListener {
    void onTimeChanged(long timeUs, boolean isUserAction);
}
