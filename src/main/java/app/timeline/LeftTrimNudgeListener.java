/*
 * On click, moves the left handle one step width in the positive direction, then reports the left
 * trim with true, the same flag sent on touch release.
 */
package app.timeline;

import android.view.View;

import com.syvavan.clip.module.view.timelineEditor.NvsTimelineTimeSpanExt;

public final class LeftTrimNudgeListener implements View.OnClickListener {
    public final NvsTimelineTimeSpanExt ext;

    public LeftTrimNudgeListener(NvsTimelineTimeSpanExt ext) {
        this.ext = ext;
    }

    @Override
    public final void onClick(View view) {
        int step = NvsTimelineTimeSpanExt.getStepWidth(ext);
        NvsTimelineTimeSpanExt.moveLeftHandle(ext, step);
        NvsTimelineTimeSpanExt.notifyLeftTrimChanged(ext, true);
    }
}
