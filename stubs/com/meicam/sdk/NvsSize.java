// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a size in pixels.
package com.meicam.sdk;

public class NvsSize {
    public int width;
    public int height;

    NvsSize(int width, int height) {
        this.width = width;
        this.height = height;
    }
}
