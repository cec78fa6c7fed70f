/*
 * Handles the background-music volume seek bar in the music settings dialog. Every progress change
 * updates the percentage label, and only user-driven changes save the volume together with the
 * stored music's name and path.
 */
package app.editor2;

import editor.MusicSetFragment;

import android.widget.SeekBar;
import android.widget.TextView;

import com.syvavan.clip.module.util.GsonUtil;
import app.core.KeyValueReader;

import com.syvavan.clip.module.bean.BgmConfig;
import com.syvavan.clip.module.databinding.DialogMusicSetBinding;

public final class BgmVolumeSeekListener implements SeekBar.OnSeekBarChangeListener {

    public final MusicSetFragment musicDialog;

    public BgmVolumeSeekListener(MusicSetFragment musicDialog) {
        this.musicDialog = musicDialog;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        DialogMusicSetBinding binding = musicDialog.getBinding();
        // The binding or its label may be null, and then the label is left as it is; a progress of
        // 40 shows "40%".
        if (binding != null && binding.textVolume != null) {
            binding.textVolume.setText(progress + "%");
        }
        // Calls to setProgress from code pass fromUser as false, so they never write the config.
        if (fromUser) {
            String json = KeyValueReader.readString("Key_Bgm_Config", "key", BgmConfig.class, "clazz", "Key_Bgm_Config");
            BgmConfig bgmConfig = json == null ? null : (BgmConfig) GsonUtil.fromJson(json, BgmConfig.class);
            String name;
            MusicSetFragment dialog = musicDialog;
            String path;
            // If no config is stored, or its name or path is null, the value falls back to
            // "common", so the save always gets non-null strings.
            if (bgmConfig == null ||
                    (name = bgmConfig.getName()) == null) {
                name = "common";
            }

            if (bgmConfig == null ||
                    (path = bgmConfig.getPath()) == null) {
                path = "common";
            }

            dialog.saveBgmConfig(name, path, progress);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
