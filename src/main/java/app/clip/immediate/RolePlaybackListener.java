/*
 * Scrolls the RoleFragment2 plot list along with playback. On each progress tick, findPlayingIndex
 * turns the time in microseconds into a row index, and rvPlot scrolls to that row.
 */
package app.clip.immediate;

import com.syvavan.clip.module.databinding.FragmentRoleBinding;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

/**
 * 负责在播放过程中同步片段列表的滚动位置。
 */
public final class RolePlaybackListener implements NvsSteamManager.OnPlayListener {

    private final RoleFragment2 host;

    public RolePlaybackListener(RoleFragment2 host) {
        this.host = host;
    }

    @Override public final void onStop() {

    }

    @Override public final void onPlay() {

    }

    @Override public final void onProgress(long currentTimeUs) {
        // The adapter is used without a null check, so it must exist before progress ticks arrive.
        CharacterAdapter adapter = this.host.getCharacterAdapter();
        int index = adapter.findPlayingIndex(currentTimeUs);
        // -1 means no row covers this time, so the list stays where it is.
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
