/*
 * Callback for the scene chosen in ScenePopup and how widely it applies.
 */
package app.editor2;

public interface OnSceneSelectListener {
    /**
     * Reports the scene picked in ScenePopup and whether it goes on every clip.
     */
    void onSceneSelected(boolean applyToAll, int scene);
}
