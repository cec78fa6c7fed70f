/*
 * Receives a timeline time in microseconds and a flag for whether video is seeking.
 */
package app.timeline;

public interface TimeChangeCallback {
    void onTimeChanged(long timeUs, boolean isSeekingVideo);
}
