// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a caption on a
// timeline, shown from its in point to its out point (µs).
package com.meicam.sdk;

public class NvsTimelineCaption extends NvsCaption {
    long inPoint;
    long outPoint;

    NvsTimelineCaption(String text, long inPoint, long outPoint) {
        super(text);
        this.inPoint = inPoint;
        this.outPoint = outPoint;
    }

    public long getInPoint() {
        return inPoint;
    }

    public long getOutPoint() {
        return outPoint;
    }
}
