// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a timeline, its
// video and audio tracks, captions and timeline effects (times in µs).
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class NvsTimeline {
    final NvsVideoResolution videoRes;
    final NvsRational fps;
    final NvsAudioResolution audioRes;
    final List<NvsVideoTrack> videoTracks = new ArrayList<>();
    final List<NvsAudioTrack> audioTracks = new ArrayList<>();
    /** Kept in in-point order (stable for equal in points). */
    final List<NvsTimelineCaption> captions = new ArrayList<>();
    final List<NvsTimelineVideoFx> timelineFx = new ArrayList<>();
    /** Current play/seek position. */
    long position;
    NvsLiveWindow liveWindow;

    NvsTimeline(NvsVideoResolution videoRes, NvsRational fps, NvsAudioResolution audioRes) {
        this.videoRes = videoRes;
        this.fps = fps;
        this.audioRes = audioRes;
    }

    /** The end of the longest track. */
    public long getDuration() {
        long d = 0;
        for (NvsTrack t : videoTracks) {
            d = Math.max(d, t.getDuration());
        }
        for (NvsTrack t : audioTracks) {
            d = Math.max(d, t.getDuration());
        }
        return d;
    }

    /** Sets the play/seek position and has the connected window show it. */
    void moveTo(long positionUs) {
        position = positionUs;
        if (liveWindow != null) {
            liveWindow.postInvalidate();
        }
    }

    public NvsVideoResolution getVideoRes() {
        return videoRes;
    }

    public NvsVideoTrack appendVideoTrack() {
        NvsVideoTrack t = new NvsVideoTrack(this);
        videoTracks.add(t);
        return t;
    }

    public NvsAudioTrack appendAudioTrack() {
        NvsAudioTrack t = new NvsAudioTrack(this);
        audioTracks.add(t);
        return t;
    }

    public NvsVideoTrack getVideoTrackByIndex(int index) {
        return index >= 0 && index < videoTracks.size() ? videoTracks.get(index) : null;
    }

    public NvsAudioTrack getAudioTrackByIndex(int index) {
        return index >= 0 && index < audioTracks.size() ? audioTracks.get(index) : null;
    }

    public boolean removeAudioTrack(int index) {
        if (index < 0 || index >= audioTracks.size()) {
            return false;
        }
        audioTracks.remove(index);
        return true;
    }

    int indexOf(NvsTrack track) {
        return track instanceof NvsVideoTrack ? videoTracks.indexOf(track) : audioTracks.indexOf(track);
    }

    /** A caption from inPoint for duration; styleId, if given, must be an installed style package. */
    public NvsTimelineCaption addCaption(String text, long inPoint, long duration, String styleId) {
        if (duration <= 0 || inPoint < 0) {
            return null;
        }
        NvsTimelineCaption caption = new NvsTimelineCaption(text, inPoint, inPoint + duration);
        if (styleId != null && !styleId.isEmpty()) {
            caption.applyCaptionStyle(styleId);
        }
        return place(caption);
    }

    public NvsTimelineCaption addModularCaption(String text, long inPoint, long duration) {
        if (duration <= 0 || inPoint < 0) {
            return null;
        }
        return place(new NvsTimelineCaption(text, inPoint, inPoint + duration));
    }

    private NvsTimelineCaption place(NvsTimelineCaption caption) {
        captions.add(caption);
        captions.sort(Comparator.comparingLong(c -> c.inPoint));
        return caption;
    }

    /** Removes the caption and returns the one after it (null at the end or if it was not here). */
    public NvsTimelineCaption removeCaption(NvsTimelineCaption caption) {
        int index = captions.indexOf(caption);
        if (index < 0) {
            return null;
        }
        captions.remove(index);
        return index < captions.size() ? captions.get(index) : null;
    }

    public NvsTimelineCaption getFirstCaption() {
        return captions.isEmpty() ? null : captions.get(0);
    }

    public NvsTimelineCaption getNextCaption(NvsTimelineCaption caption) {
        int index = captions.indexOf(caption);
        return index >= 0 && index + 1 < captions.size() ? captions.get(index + 1) : null;
    }

    /** The captions shown at position: inPoint <= position < outPoint. */
    public List<NvsTimelineCaption> getCaptionsByTimelinePosition(long position) {
        List<NvsTimelineCaption> out = new ArrayList<>();
        for (NvsTimelineCaption c : captions) {
            if (c.inPoint <= position && position < c.outPoint) {
                out.add(c);
            }
        }
        return out;
    }

    /** An fx of an installed package over [inPoint, inPoint + duration); null when the package is not installed. */
    public NvsTimelineVideoFx addPackagedTimelineVideoFx(long inPoint, long duration, String packageId) {
        NvsStreamingContext ctx = NvsStreamingContext.getInstance();
        if (packageId == null || duration <= 0 || ctx == null || !ctx.getAssetPackageManager().isInstalled(packageId)) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(packageId, inPoint, inPoint + duration);
        timelineFx.add(fx);
        return fx;
    }

    /** A built-in fx (blur, mosaic, ...) over [inPoint, inPoint + duration); null without a name or length. */
    public NvsTimelineVideoFx addBuiltinTimelineVideoFx(long inPoint, long duration, String fxName) {
        if (fxName == null || fxName.isEmpty() || duration <= 0) {
            return null;
        }
        NvsTimelineVideoFx fx = new NvsTimelineVideoFx(fxName, inPoint, inPoint + duration);
        timelineFx.add(fx);
        return fx;
    }

    public NvsTimelineVideoFx getFirstTimelineVideoFx() {
        return timelineFx.isEmpty() ? null : timelineFx.get(0);
    }

    /** Removes the fx and returns the one after it. */
    public NvsTimelineVideoFx removeTimelineVideoFx(NvsTimelineVideoFx fx) {
        int index = timelineFx.indexOf(fx);
        if (index < 0) {
            return null;
        }
        timelineFx.remove(index);
        return index < timelineFx.size() ? timelineFx.get(index) : null;
    }
}
