/*
 * Holds the video editing activity in one final field and adds no behavior.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.VideoEditingAct;

public final class EditingRefHolder {
    public final VideoEditingAct act;

    public EditingRefHolder(VideoEditingAct editingAct) {
        this.act = editingAct;
    }

}
