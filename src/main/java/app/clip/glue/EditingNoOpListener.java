/*
 * A confirm action that takes an editing activity, discards it, and keeps no state.
 */
package app.clip.glue;

import app.editor2.ConfirmAction;
import com.syvavan.clip.module.ui.act.VideoEditingAct;

public final class EditingNoOpListener implements ConfirmAction {
    public EditingNoOpListener(VideoEditingAct actRef) {
    }
}
