/*
 * Mirrors playback state onto the subtitle removal screen. Pause and stop show the play icon, and
 * play shows the pause icon. Progress updates the current-time label and the draggable line's
 * position. Each callback fetches the fragment's view binding and leaves the views alone when the
 * binding or the target view is null.
 */
package app.blur;

import app.editor2.TimeFormatUtil;

import android.widget.ImageView;
import android.widget.TextView;

import com.syvavan.clip.module.ModuleResources;
import com.syvavan.clip.module.databinding.FragmentSubtitleRemoveBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.syvavan.clip.module.ui.subtitleremoval.DraggableLineView;

public final class PlayStateListener implements NvsSteamManager.OnPlayListener {
    public final SubtitleRemoveFragment binding;

    public PlayStateListener(SubtitleRemoveFragment subtitleRemoveFragment) {
        this.binding = subtitleRemoveFragment;
    }

    @Override
    public final void onPause() {
        // The binding is looked up on every call rather than cached, so a null binding just skips
        // this update.
        FragmentSubtitleRemoveBinding fragmentSubtitleRemoveBinding = (FragmentSubtitleRemoveBinding) binding.getBinding();
        if (fragmentSubtitleRemoveBinding != null) {
            ImageView imageView = fragmentSubtitleRemoveBinding.ivPlay;
            if (imageView != null) {
                imageView.setImageResource(ModuleResources.mipmap.icon_play);
            }
        }
    }

    @Override
    public final void onPlay() {
        FragmentSubtitleRemoveBinding fragmentSubtitleRemoveBinding = (FragmentSubtitleRemoveBinding) binding.getBinding();
        if (fragmentSubtitleRemoveBinding != null) {
            ImageView imageView = fragmentSubtitleRemoveBinding.ivPlay;
            if (imageView != null) {
                imageView.setImageResource(ModuleResources.mipmap.icon_pause);
            }
        }
    }

    @Override
    public final void onProgress(long currentTimeMs) {
        FragmentSubtitleRemoveBinding fragmentSubtitleRemoveBinding = (FragmentSubtitleRemoveBinding) binding.getBinding();
        if (fragmentSubtitleRemoveBinding != null) {
            TextView textView = fragmentSubtitleRemoveBinding.tvCurrentTime;
            if (textView != null) {
                // Dividing by 1000 gives the label input in seconds: 65,000 becomes 65.
                textView.setText(TimeFormatUtil.formatMinSec(currentTimeMs / 1000));
            }
        }
        NvsSteamManager.Companion companion = NvsSteamManager.Companion;
        // Progress (ms) as a share of duration (µs), scaled to 0..1000: 2,500 of 10,000,000 gives
        // 250. A zero duration gives infinity or NaN, and the int cast turns those into
        // Integer.MAX_VALUE or 0.
        double duration = (((double) currentTimeMs) * 1000 / ((double) companion.getInstance().getDuration())) * 1000;
        // The binding is fetched again here, so the label and the line are each updated only if a
        // binding exists at that moment.
        FragmentSubtitleRemoveBinding fragmentSubtitleRemoveBinding2 = (FragmentSubtitleRemoveBinding) binding.getBinding();
        if (fragmentSubtitleRemoveBinding2 != null) {
            DraggableLineView draggableLineView = fragmentSubtitleRemoveBinding2.draggableLine;
            if (draggableLineView != null) {
                // The int cast truncates: 2,999 ms of a 10,000,000 µs clip gives 299.9, which is
                // set as 299.
                draggableLineView.setPosition((int) duration);
            }
        }
    }

    @Override
    public final void onStop() {
        FragmentSubtitleRemoveBinding fragmentSubtitleRemoveBinding = (FragmentSubtitleRemoveBinding) binding.getBinding();
        if (fragmentSubtitleRemoveBinding != null) {
            ImageView imageView = fragmentSubtitleRemoveBinding.ivPlay;
            if (imageView != null) {
                imageView.setImageResource(ModuleResources.mipmap.icon_play);
            }
        }
    }
}
