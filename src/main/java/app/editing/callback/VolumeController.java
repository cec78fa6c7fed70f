/*
 * Forwards volume changes to the shared player manager: one value sets both audio and video
 * volume, and the other sets background music volume.
 */
package app.editing.callback;

import app.clip.ui.VolumeListener;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class VolumeController implements VolumeListener {
    @Override
    public final void setAudioVolume2(float f) {
        NvsSteamManager.Companion companion = NvsSteamManager.Companion;
        companion.getInstance().setAudioVolume(f);
        companion.getInstance().setVideoVolume(f);
    }

    @Override
    public final void setVideoBgmVolume2(float f) {
        NvsSteamManager.Companion.getInstance().setVideoBgmVolume(f);
    }
}
