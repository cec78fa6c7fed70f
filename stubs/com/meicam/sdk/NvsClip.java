// Stand-in for the video engine (com.meicam.sdk, a commercial SDK not to be had here): a clip on a track,
// a trimmed range [trimIn, trimOut) of a media file placed at inPoint and played at a speed (times in µs).
package com.meicam.sdk;

public class NvsClip {
    final NvsTrack track;
    final NvsMediaIO.Facts facts;
    final String filePath;
    long trimIn;
    long trimOut;
    long inPoint;
    double speed = 1.0;
    float leftVolume = 1f;
    float rightVolume = 1f;

    public String getFilePath() {
        return filePath;
    }

    NvsClip(NvsTrack track, NvsMediaIO.Facts facts, String filePath, long trimIn, long trimOut) {
        this.track = track;
        this.facts = facts;
        this.filePath = filePath;
        this.trimIn = trimIn;
        this.trimOut = trimOut;
    }

    /** Where the clip starts on the timeline (µs). */
    public long getInPoint() {
        return inPoint;
    }

    /** Where the clip's part of the file starts (µs). */
    public long getTrimIn() {
        return trimIn;
    }

    public long getOutPoint() {
        return outPoint();
    }

    long outPoint() {
        return inPoint + Math.round((trimOut - trimIn) / speed);
    }

    boolean isStill() {
        return facts.type == NvsMediaIO.TYPE_IMAGE;
    }

    /** Plays the clip speed times as fast; the clips after it move with its new end. */
    public void changeSpeed(double newSpeed) {
        if (newSpeed <= 0) {
            return;
        }
        long oldOut = outPoint();
        speed = newSpeed;
        track.shiftAfter(this, outPoint() - oldOut);
    }

    /** Sets the trim out point (kept within the file); with affectSibling the clips after it move too. */
    public long changeTrimOutPoint(long newTrimOut, boolean affectSibling) {
        long limit = isStill() ? Long.MAX_VALUE : facts.durationUs;
        long value = Math.max(trimIn + 1, Math.min(newTrimOut, limit));
        long oldOut = outPoint();
        trimOut = value;
        if (affectSibling) {
            track.shiftAfter(this, outPoint() - oldOut);
        }
        return trimOut;
    }

    public void setVolumeGain(float left, float right) {
        leftVolume = left;
        rightVolume = right;
    }

    public NvsVolume getVolumeGain() {
        return new NvsVolume(leftVolume, rightVolume);
    }
}
