/*
 * On timeline prepare, fills the elimination fragment's total-duration label and passes the
 * resolution width and height to its image timeline adapter. The binding, the label and the
 * adapter are each null-checked, so a missing one skips only its own step.
 */
package app.elimination;

import app.editor2.TimeFormatUtil;

import android.widget.TextView;

import app.music.adapter.ImgTimelineAdapter2;

import com.syvavan.clip.module.databinding.FragmentEliminationBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

public final class EliminationStateListener implements NvsSteamManager.OnNvsSteamStateListener {
    public final EliminationFragment fragment;
    public EliminationStateListener(EliminationFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPrepare() {
        NvsSteamManager instance = NvsSteamManager.Companion.getInstance();
        long duration = instance.getDuration();
        // A zero or negative duration leaves the label as it was. Otherwise the label gets the
        // duration divided by 1000 in integer arithmetic, so 90000 becomes 90 and 999 becomes 0.
        if (duration > 0L) {
            FragmentEliminationBinding binding = (FragmentEliminationBinding) this.fragment.getBinding();
            if (binding != null) {
                TextView code = binding.tvTotalDuration;
                if (code != null) {
                    code.setText(TimeFormatUtil.formatMinSec(duration / 1000));
                }
            }
        }
        ImgTimelineAdapter2 imgAdapter = this.fragment.getImgAdapter();
        if (imgAdapter != null) {
            imgAdapter.setRateWidth(NvsSteamManager.Companion.getInstance().getResolutionWidth());
        }
        // The adapter is fetched and null-checked again before the height is set.
        imgAdapter = this.fragment.getImgAdapter();
        if (imgAdapter != null) {
            imgAdapter.setRateHeight(NvsSteamManager.Companion.getInstance().getResolutionHeight());
        }
    }
}
