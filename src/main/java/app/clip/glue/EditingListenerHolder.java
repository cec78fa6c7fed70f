/*
 * Implements the editing callback interface but only stores the video editing activity, without
 * overriding any callback method here.
 */
package app.clip.glue;

import app.clip.ui.EditingCallback;
import com.syvavan.clip.module.ui.act.VideoEditingAct;

public final class EditingListenerHolder implements EditingCallback {
    public final VideoEditingAct act;

    public EditingListenerHolder(VideoEditingAct editingAct) {
        super();
        this.act = editingAct;
    }

}
