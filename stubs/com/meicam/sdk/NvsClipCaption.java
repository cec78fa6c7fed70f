// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a caption on a
// clip, its in and out points in the clip's time (µs).
package com.meicam.sdk;

public class NvsClipCaption extends NvsCaption {
    long inPoint;
    long outPoint;

    NvsClipCaption(String text, long inPoint, long outPoint) {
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
