// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a track of a
// timeline, its clips in time order (µs).
package com.meicam.sdk;

import java.util.ArrayList;
import java.util.List;

public class NvsTrack {
    final NvsTimeline timeline;
    final List<NvsClip> clips = new ArrayList<>();
    float leftVolume = 1f;
    float rightVolume = 1f;

    NvsTrack(NvsTimeline timeline) {
        this.timeline = timeline;
    }

    public int getClipCount() {
        return clips.size();
    }

    /** The end of the last clip. */
    public long getDuration() {
        long end = 0;
        for (NvsClip c : clips) {
            end = Math.max(end, c.outPoint());
        }
        return end;
    }

    /** Index of the track among the timeline's tracks of its kind; -1 once removed. */
    public int getIndex() {
        return timeline.indexOf(this);
    }

    /** Removes the clip at index; without keepSpace the clips after it move left into its place. */
    public boolean removeClip(int index, boolean keepSpace) {
        NvsClip clip = clipAt(index);
        if (clip == null) {
            return false;
        }
        if (!keepSpace) {
            shiftAfter(clip, clip.inPoint - clip.outPoint());
        }
        clips.remove(index);
        return true;
    }

    public boolean removeAllClips() {
        clips.clear();
        return true;
    }

    public void setVolumeGain(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(leftVolume, rightVolume);
    }

    /** Whether the track takes a file of this kind. */
    boolean accepts(NvsMediaIO.Facts facts) {
        return true;
    }

    NvsClip newClip(NvsMediaIO.Facts facts, String path, long trimIn, long trimOut) {
        return new NvsClip(this, facts, path, trimIn, trimOut);
    }

    /** A clip of path over [trimIn, trimOut) (the whole file when trimOut < 0), not yet placed; null if unreadable. */
    NvsClip makeClip(String path, long trimIn, long trimOut) {
        NvsMediaIO.Facts facts = NvsMediaIO.probe(path);
        if (facts == null || !accepts(facts)) {
            return null;
        }
        boolean still = facts.type == NvsMediaIO.TYPE_IMAGE;
        long in = Math.max(0, trimIn);
        long out = trimOut < 0 ? facts.durationUs : still ? trimOut : Math.min(trimOut, facts.durationUs);
        if (out <= in) {
            return null;
        }
        return newClip(facts, path, in, out);
    }

    /** Puts the clip after the last one. */
    NvsClip append(NvsClip clip) {
        if (clip != null) {
            clip.inPoint = getDuration();
            clips.add(clip);
        }
        return clip;
    }

    /**
     * Puts the clip at inPoint: past the end it stands there (a gap before it); inside the track it goes
     * in at the next clip boundary, and the clips after it move right as far as it overlaps them.
     */
    NvsClip insert(NvsClip clip, long inPoint) {
        if (clip == null) {
            return null;
        }
        long at = Math.max(0, inPoint);
        int index = clips.size();
        for (int i = 0; i < clips.size(); i++) {
            NvsClip c = clips.get(i);
            if (c.inPoint >= at) {
                index = i;
                break;
            }
            if (c.outPoint() > at) {
                at = c.outPoint();
                index = i + 1;
                break;
            }
        }
        clip.inPoint = at;
        clips.add(index, clip);
        if (index + 1 < clips.size()) {
            shiftAfter(clip, Math.max(0, clip.outPoint() - clips.get(index + 1).inPoint));
        }
        return clip;
    }

    /** Moves the clips after clip by delta. */
    void shiftAfter(NvsClip clip, long delta) {
        int index = clips.indexOf(clip);
        if (index < 0 || delta == 0) {
            return;
        }
        for (int i = index + 1; i < clips.size(); i++) {
            clips.get(i).inPoint += delta;
        }
    }

    NvsClip clipAt(int index) {
        return index >= 0 && index < clips.size() ? clips.get(index) : null;
    }
}
