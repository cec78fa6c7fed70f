// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): the gain of a
// clip's left and right channels.
package com.meicam.sdk;

public class NvsVolume {
    public float leftVolume;
    public float rightVolume;

    public NvsVolume(float leftVolume, float rightVolume) {
        this.leftVolume = leftVolume;
        this.rightVolume = rightVolume;
    }
}
