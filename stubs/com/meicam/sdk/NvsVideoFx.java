// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): an effect on a clip.
package com.meicam.sdk;

public class NvsVideoFx extends NvsFx {
    NvsVideoFx(String name) {
        super(name);
    }

    public String getBuiltinVideoFxName() {
        return name;
    }
}
