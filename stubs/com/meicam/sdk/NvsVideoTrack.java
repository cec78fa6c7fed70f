// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a video track,
// clips of video files or still images, and the transitions between them.
package com.meicam.sdk;

import java.util.HashMap;
import java.util.Map;

public class NvsVideoTrack extends NvsTrack {
    /** Transition after the clip at the key index. */
    final Map<Integer, NvsVideoTransition> transitions = new HashMap<>();

    NvsVideoTrack(NvsTimeline timeline) {
        super(timeline);
    }

    @Override
    boolean accepts(NvsMediaIO.Facts facts) {
        return facts.hasVideo;
    }

    @Override
    NvsClip newClip(NvsMediaIO.Facts facts, String path, long trimIn, long trimOut) {
        return new NvsVideoClip(this, facts, path, trimIn, trimOut);
    }

    /** Appends the whole file (a still image for its default length); null if it can't be read. */
    public NvsVideoClip appendClip(String path) {
        return (NvsVideoClip) append(makeClip(path, 0, -1));
    }

    public NvsVideoClip appendClip(String path, long trimIn, long trimOut) {
        return (NvsVideoClip) append(makeClip(path, trimIn, trimOut));
    }

    public NvsVideoClip addClip(String path, long inPoint, long trimIn, long trimOut) {
        return (NvsVideoClip) insert(makeClip(path, trimIn, trimOut), inPoint);
    }

    public NvsVideoClip getClipByIndex(int index) {
        return (NvsVideoClip) clipAt(index);
    }

    @Override
    public boolean removeAllClips() {
        transitions.clear();
        return super.removeAllClips();
    }

    /** Sets the transition between clip srcClipIndex and the next; null (and none set) without a next clip or name. */
    public NvsVideoTransition setBuiltinTransition(int srcClipIndex, String name) {
        if (srcClipIndex < 0 || srcClipIndex >= clips.size() - 1 || name == null || name.isEmpty()) {
            transitions.remove(srcClipIndex);
            return null;
        }
        NvsVideoTransition transition = new NvsVideoTransition(name);
        transitions.put(srcClipIndex, transition);
        return transition;
    }

    public NvsVideoTransition getTransitionBySourceClipIndex(int srcClipIndex) {
        return transitions.get(srcClipIndex);
    }
}
