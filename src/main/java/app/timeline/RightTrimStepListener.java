/*
 * On click, moves the right handle by minus one step width, the opposite of
 * RightTrimNudgeListener, then reports the right trim with true.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class RightTrimStepListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public RightTrimStepListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        int i = NvsTimelineTimeSpanExt.getStepWidth(ext) * -1;
        NvsTimelineTimeSpanExt.moveRightHandle(ext, i);
        NvsTimelineTimeSpanExt.notifyRightTrimChanged(ext, true);
    }
}
