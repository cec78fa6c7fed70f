/*
 * Plain Java bean of a narration work's settings. Each private field is paired with a getter and a
 * setter, and nothing is checked or defaulted: objects start null and the trimmed range starts at
 * 0 to 0.
 */
package com.syvavan.clip.module.bean;

import java.util.HashMap;
import java.util.List;

/**
 * The settings of a narration work, stored as its JSON beside the work: options, dubbing voice,
 * roles, the trimmed range of the video (ms), its wipe-off area and the videos used.
 */
public class JalleDexConfig {
    private String options;
    private Voiceover dubConfig;
    /**
     * Roles by string key in a HashMap, so their order is not kept.
     */
    private HashMap<String, Speak> speakMap;
    /**
     * Milliseconds, unlike a clip's trims in µs: trimIn 1500 is 1.5 s into the video.
     */
    private long trimIn;
    private long trimOut;
    private VideoBlurConfig videoWipeOffConfig;
    private List<VideoData> videoData;

    public String getOptions() {
        return options;
    }

    public void setOptions(String options) {
        this.options = options;
    }

    public Voiceover getDubConfig() {
        return dubConfig;
    }

    public void setDubConfig(Voiceover dubConfig) {
        this.dubConfig = dubConfig;
    }

    public HashMap<String, Speak> getSpeakMap() {
        return speakMap;
    }

    public void setSpeakMap(HashMap<String, Speak> speakMap) {
        this.speakMap = speakMap;
    }

    public long getTrimIn() {
        return trimIn;
    }

    public void setTrimIn(long trimIn) {
        this.trimIn = trimIn;
    }

    public long getTrimOut() {
        return trimOut;
    }

    public void setTrimOut(long trimOut) {
        this.trimOut = trimOut;
    }

    public VideoBlurConfig getVideoWipeOffConfig() {
        return videoWipeOffConfig;
    }

    public void setVideoWipeOffConfig(VideoBlurConfig videoWipeOffConfig) {
        this.videoWipeOffConfig = videoWipeOffConfig;
    }

    public List<VideoData> getVideoData() {
        // Hands out the stored list itself, so changes made through it change this config.
        return videoData;
    }

    public void setVideoData(List<VideoData> videoData) {
        this.videoData = videoData;
    }
}
