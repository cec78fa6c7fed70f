// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a timeline's picture size.
package com.meicam.sdk;

public class NvsVideoResolution {
    public int imageWidth;
    public int imageHeight;
    public NvsRational imagePAR;
}
