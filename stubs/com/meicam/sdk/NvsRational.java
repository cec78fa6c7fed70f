// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a fraction.
package com.meicam.sdk;

public class NvsRational {
    public int num;
    public int den;

    public NvsRational(int num, int den) {
        this.num = num;
        this.den = den;
    }
}
