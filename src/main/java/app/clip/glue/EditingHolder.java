/*
 * Wraps the video editing activity in one final field and defines no behavior.
 */
package app.clip.glue;

import com.syvavan.clip.module.ui.act.VideoEditingAct;

public final class EditingHolder {
    public final VideoEditingAct act;

    public EditingHolder(VideoEditingAct editingAct) {
        this.act = editingAct;
    }

}
