// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a clip of an audio
// track.
package com.meicam.sdk;

public class NvsAudioClip extends NvsClip {
    NvsAudioClip(NvsTrack track, NvsMediaIO.Facts facts, String filePath, long trimIn, long trimOut) {
        super(track, facts, filePath, trimIn, trimOut);
    }
}
