// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): the facts of a
// media file, as read from the file itself.
package com.meicam.sdk;

public class NvsAVFileInfo {
    private final NvsMediaIO.Facts facts;

    NvsAVFileInfo(NvsMediaIO.Facts facts) {
        this.facts = facts;
    }

    /** Duration in microseconds. */
    public long getDuration() {
        return facts.durationUs;
    }

    /** 0: audio and/or video, 1: audio only, 2: image. */
    public int getAVFileType() {
        return facts.type;
    }

    /** Size of the video stream at index, or null when there is no such stream. */
    public NvsSize getVideoStreamDimension(int index) {
        if (index != 0 || !facts.hasVideo) {
            return null;
        }
        return new NvsSize(facts.width, facts.height);
    }
}
