package app.editing;

import app.editing.callback.BottomMenuHolder;
import app.editing.callback.EditFeature;
import app.editing.callback.EditMenuListener;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2;

/**
 * Routes bottom-menu actions to the editing activity held by the fragment. Every action does
 * nothing while videoEditingActivity is null.
 */
public final class EditingMenuController extends EditMenuListener {
    public final EditingMenuFragment editor;

    public EditingMenuController(EditingMenuFragment editIntel) {
        this.editor = editIntel;
    }

    @Override
    public final void openBlur() {
        // Playback is paused even when no activity is attached, so this call runs before the null
        // check.
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.BLUR, null);
        }
    }

    @Override
    public final void openBorder() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // Only border, filter and sticker are opened with editor.param. Every other feature
            // gets null.
            activityV2.openFeature(EditFeature.Border, editor.param);
        }
    }

    // Cutting does not pause playback first.
    @Override
    public final void openCut() {
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.CUT, null);
        }
    }

    @Override
    public final void refreshTimeline() {
        // Refreshing the timeline also pauses playback first, the same as opening a feature.
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            // The refresh is skipped if either the activity or its bottom-menu holder is null.
            BottomMenuHolder holder = activityV2.getBottomMenuHolder();
            if (holder != null) {
                holder.activity.getTimelineController().refresh();
            }
        }
    }

    @Override
    public final void openFilter() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.FILTER, editor.param);
        }
    }

    @Override
    public final void openFrameExtraction() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.FRAME_EXTRACTION, null);
        }
    }

    @Override
    public final void openMusic() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.MUSIC, null);
        }
    }

    @Override
    public final void openSticker() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.STICKER, editor.param);
        }
    }

    @Override
    public final void openSubtitle() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.SUBTITLE, null);
        }
    }

    @Override
    public final void openTitle() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.TITLE, null);
        }
    }

    @Override
    public final void openSpeed() {
        NvsSteamManager.Companion.getInstance().pause();
        VideoEditingActivityV2 activityV2 = this.editor.videoEditingActivity;
        if (activityV2 != null) {
            activityV2.openFeature(EditFeature.SPEED, null);
        }
    }

}
