/*
 * Turns bottom-menu clicks from the editing menu fragment into feature selections on the V2
 * editing activity. Each click handler first pauses the shared stream manager singleton, then
 * reads the fragment's activity reference. When that reference is set, it calls
 * onBottomMenuSelected with a feature and either the fragment's image adapter or null. When the
 * reference is null, a click only pauses playback.
 */
package app.editing;

import app.editing.callback.BottomMenuHolder;
import app.editing.callback.EditFeature;
import app.editing.callback.EditMenuListener;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2;

public final class EditingMenuController extends EditMenuListener {
    /**
     * The fragment supplies both the activity reference and the image adapter; the activity is
     * re-read on every click, so a reference that becomes null later just turns clicks into
     * pause-only actions.
     */
    public final EditingMenuFragment editor;

    public EditingMenuController(EditingMenuFragment editIntel) {
        this.editor = editIntel;
    }

    @Override
    public final void onBlurClick() {
        // The pause happens before the null check, so playback stops even when there is no
        // activity to open the feature.
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.BLUR, null);
        }
    }

    @Override
    public final void onBorderClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // Only border, filter and sticker are opened with the editor's image timeline. Every other feature
            // gets null.
            activityV2.onBottomMenuSelected(EditFeature.Border, editor.getImgAdapter());
        }
    }

    // Cutting does not pause playback first. No menu key opens it.
    public final void openCut() {
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.CUT, null);
        }
    }

    // No menu key calls it.
    public final void refreshTimeline() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // Instead of selecting a feature, this goes through the bottom menu holder back to its
            // activity's play UI and refreshes it with true. A null holder skips the refresh but
            // keeps the earlier pause.
            BottomMenuHolder holder = activityV2.getBottomMenuHolder();
            if (holder != null) {
                holder.getActivity().getVideoPlayUI().refresh(true);
            }
        }
    }

    @Override
    public final void onFilterClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.FILTER, editor.getImgAdapter());
        }
    }

    @Override
    public final void onFrameExtractionClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.FRAME_EXTRACTION, null);
        }
    }

    @Override
    public final void onMusicClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.MUSIC, null);
        }
    }

    @Override
    public final void onEffectClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // The effect key opens the sticker feature and, like border and filter, passes the
            // image adapter.
            activityV2.onBottomMenuSelected(EditFeature.STICKER, editor.getImgAdapter());
        }
    }

    @Override
    public final void onSubtitleClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.SUBTITLE, null);
        }
    }

    @Override
    public final void onTitleClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.onBottomMenuSelected(EditFeature.TITLE, null);
        }
    }

    @Override
    public final void onAdjustClick() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // The adjust key opens the speed feature; the adjust handler has no separately named
            // feature.
            activityV2.onBottomMenuSelected(EditFeature.SPEED, null);
        }
    }

}
