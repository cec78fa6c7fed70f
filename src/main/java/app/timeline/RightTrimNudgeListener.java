/*
 * On click, moves the right handle one step width in the positive direction, then reports the
 * right trim with true, the same flag sent on touch release.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class RightTrimNudgeListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public RightTrimNudgeListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        int step = NvsTimelineTimeSpanExt.getStepWidth(ext);
        NvsTimelineTimeSpanExt.moveRightHandle(ext, step);
        NvsTimelineTimeSpanExt.notifyRightTrimChanged(ext, true);
    }
}
