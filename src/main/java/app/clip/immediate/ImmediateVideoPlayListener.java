/*
 * Keeps the plot list of the immediate-video screen scrolled to the segment being played. On each
 * progress tick, the fragment's adapter maps the current time to an index, and rvPlot scrolls
 * there. Stop, play and pause do nothing.
 */
package app.clip.immediate;

import com.syvavan.clip.module.databinding.FragmentCreateImmediateVideoBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

/**
 * 即时成片播放回调
 */
public final class ImmediateVideoPlayListener implements NvsSteamManager.OnPlayListener {

    private final ImmediateVideoFragment presenter;

    public ImmediateVideoPlayListener(ImmediateVideoFragment presenter) {
        this.presenter = presenter;
    }

    @Override public final void onStop() {

    }

    @Override public final void onPlay() {

    }

    @Override public final void onProgress(long currentTimeUs) {
        // The index is boxed, so a missing adapter leaves it null. Both null and -1 end the tick
        // without scrolling.
        Integer index = null;
        ImmediateVideoAdapter adapter = this.presenter.getAdapter();
        if (adapter != null) {
            index = adapter.updatePlayingIndex(currentTimeUs);
        }

        if (index == null || index == -1) {
            return;
        }

        FragmentCreateImmediateVideoBinding binding = (FragmentCreateImmediateVideoBinding) this.presenter.getBinding();
        if (binding != null && binding.rvPlot != null) {
            binding.rvPlot.scrollToPosition(index);
        }
    }

    @Override public final void onPause() {
    }
}
