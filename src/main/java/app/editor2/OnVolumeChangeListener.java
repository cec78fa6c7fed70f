package app.editor2;

public interface OnVolumeChangeListener {
    /**
     * Reports mute state and volume together in one call.
     */
    void onVolumeChanged(boolean isMuted, int volume);
}
