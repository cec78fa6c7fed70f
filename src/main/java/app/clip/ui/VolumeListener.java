/*
 * Volume callbacks taking a float level, one for audio and one for background music.
 */
package app.clip.ui;

public interface VolumeListener {
    void setAudioVolume2(float volume);
    void setVideoBgmVolume2(float volume);
}
