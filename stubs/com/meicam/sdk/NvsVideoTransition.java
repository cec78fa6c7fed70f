// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a transition
// between two clips of a video track.
package com.meicam.sdk;

public class NvsVideoTransition extends NvsFx {
    long durationUs;
    int durationMatchMode;

    NvsVideoTransition(String name) {
        super(name);
    }

    public String getBuiltinVideoTransitionName() {
        return name;
    }

    public void setVideoTransitionDuration(long durationUs, int matchMode) {
        this.durationUs = durationUs;
        this.durationMatchMode = matchMode;
    }
}
