// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): an audio track.
package com.meicam.sdk;

public class NvsAudioTrack extends NvsTrack {
    NvsAudioTrack(NvsTimeline timeline) {
        super(timeline);
    }

    @Override
    boolean accepts(NvsMediaIO.Facts facts) {
        return facts.hasAudio;
    }

    @Override
    NvsClip newClip(NvsMediaIO.Facts facts, String path, long trimIn, long trimOut) {
        return new NvsAudioClip(this, facts, path, trimIn, trimOut);
    }

    /** Puts the whole file at inPoint. */
    public NvsAudioClip addClip(String path, long inPoint) {
        return (NvsAudioClip) insert(makeClip(path, 0, -1), inPoint);
    }

    public NvsAudioClip addClip(String path, long inPoint, long trimIn, long trimOut) {
        return (NvsAudioClip) insert(makeClip(path, trimIn, trimOut), inPoint);
    }

    public NvsAudioClip getClipByIndex(int index) {
        return (NvsAudioClip) clipAt(index);
    }
}
