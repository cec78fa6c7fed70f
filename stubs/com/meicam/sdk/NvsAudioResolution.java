// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a timeline's sound format.
package com.meicam.sdk;

public class NvsAudioResolution {
    public int sampleRate;
    public int channelCount;
}
