// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a clip of a video
// track (a video file or a still image) with its effects.
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsVideoClip extends NvsClip {
    boolean imageMotionAnimation = true;
    private NvsVideoFx propertyFx;
    final List<NvsVideoFx> fxList = new ArrayList<>();

    NvsVideoClip(NvsTrack track, NvsMediaIO.Facts facts, String filePath, long trimIn, long trimOut) {
        super(track, facts, filePath, trimIn, trimOut);
    }

    public void setImageMotionAnimationEnabled(boolean enabled) {
        imageMotionAnimation = enabled;
    }

    /** Turns the clip's property fx (background, transform) on or off; off drops its values. */
    public void enablePropertyVideoFx(boolean enable) {
        if (!enable) {
            propertyFx = null;
        } else if (propertyFx == null) {
            propertyFx = new NvsVideoFx("Property");
        }
    }

    /** The property fx, or null while it is not enabled. */
    public NvsVideoFx getPropertyVideoFx() {
        return propertyFx;
    }

    public NvsVideoFx appendRawBuiltinFx(String name) {
        if (name == null || name.isEmpty()) {
            return null;
        }
        NvsVideoFx fx = new NvsVideoFx(name);
        fxList.add(fx);
        return fx;
    }

    public int getRawFxCount() {
        return fxList.size();
    }

    public NvsVideoFx getRawFxByIndex(int index) {
        return index >= 0 && index < fxList.size() ? fxList.get(index) : null;
    }
}
