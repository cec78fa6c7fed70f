/*
 * Scrolls the RoleFragment plot list along with playback. On each progress tick, selectByTime
 * turns the time in microseconds into a row index, and rvPlot scrolls to that row.
 */
package app.clip.immediate;

import com.syvavan.clip.module.databinding.FragmentRoleBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

/**
 * 角色段落播放进度回调，同步角色列表滚动位置。
 */
public final class RoleProgressListener implements NvsSteamManager.OnPlayListener {

    private final RoleFragment host;

    public RoleProgressListener(RoleFragment host) {
        this.host = host;
    }

    @Override public final void onStop() {

    }

    @Override public final void onPlay() {

    }

    @Override public final void onProgress(long currentTimeUs) {
        // The adapter is used without a null check, so it must exist before progress ticks arrive.
        PlotRoleAdapter adapter = this.host.getCharacterAdapter();
        int index = adapter.selectByTime(currentTimeUs);
        // -1 means no row matched this time, so the list is not scrolled.
        if (index == -1) {
            return;
        }

        FragmentRoleBinding binding = (FragmentRoleBinding) this.host.getBinding();
        if (binding != null && binding.rvPlot != null) {
            binding.rvPlot.scrollToPosition(index);
        }
    }

    @Override public final void onPause() {

    }
}
