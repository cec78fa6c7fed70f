/*
 * Forwards each volume change to the shared NvsSteamManager instance, audio and background music
 * separately, without clamping or storing the value.
 */
package app.audio;

import app.clip.ui.VolumeListener;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class NvsVolumeAdapter implements VolumeListener {
    @Override
    public void setAudioVolume2(float volume) {
        NvsSteamManager.Companion.getInstance().setAudioVolume(volume);
    }

    @Override
    public void setVideoBgmVolume2(float volume) {
        NvsSteamManager.Companion.getInstance().setVideoBgmVolume(volume);
    }
}
