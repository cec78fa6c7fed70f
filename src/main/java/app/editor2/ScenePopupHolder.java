/*
 * Holds one ScenePopup reference in a final field.
 */
package app.editor2;

import com.syvavan.clip.module.widget.ScenePopup;

public final class ScenePopupHolder {

    public final ScenePopup popup;

    public ScenePopupHolder(ScenePopup scenePopup) {
        this.popup = scenePopup;
    }
}
