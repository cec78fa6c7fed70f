// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): an effect over a
// time range of a timeline.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsTimelineVideoFx extends NvsFx {
    final String packageId;
    final long inPoint;
    final long outPoint;
    final Map<String, Float> exprVars = new HashMap<>();

    NvsTimelineVideoFx(String packageId, long inPoint, long outPoint) {
        super(packageId);
        this.packageId = packageId;
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public String getBuiltinTimelineVideoFxName() {
        return name;
    }

    public void setExprVar(String name, float value) {
        exprVars.put(name, value);
    }
}
