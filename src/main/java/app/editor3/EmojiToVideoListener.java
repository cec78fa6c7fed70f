package app.editor3;

import android.graphics.PointF;
import android.view.View;

import java.util.Arrays;
import java.util.List;

import app.music.adapter.ImgTimelineAdapter2;
import app.transition.GeometryUtil;
import app.ui.EmojiToVideoCallback;
import com.cynevel.lib.utils.LogUtil;
import com.syvavan.clip.module.bean.CartoonImgClip;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity;

/**
 * Moves, scales and turns the selected clip of the emoji screen as TransformView reports the
 * gestures on the preview.
 */
public final class EmojiToVideoListener implements EmojiToVideoCallback {
    public final EmojiToVideoActivity activity;

    public EmojiToVideoListener(EmojiToVideoActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTouchDown(PointF curPointF) {
        LogUtil.i(activity.getLogTag(), "onTouchDown curPoint: " + curPointF);
        // Hide the transform view when the touch lands inside the title's or the subtitle's outline
        for (List<PointF> region : Arrays.asList(activity.getCaptionUI().getTitleRect(), activity.getCaptionUI().getSubtitleRect())) {
            if (GeometryUtil.INSTANCE.containsPoint(curPointF.x, curPointF.y, region)) {
                activity.getViewBinding().transformView.setVisibility(View.GONE);
                break;
            }
        }
    }

    @Override
    public void onDrag(PointF prePointF, PointF nowPointF) {
        LogUtil.i(activity.getLogTag(), "onDrag prePointF: " + prePointF + " nowPointF: " + nowPointF);
        // prePointF holds the previous event's point, so the offset is the movement since the last
        // move. Example: (100,100) to (103,98) gives (3,-2).
        float offsetX = nowPointF.x - prePointF.x;
        float offsetY = nowPointF.y - prePointF.y;
        // A move with no displacement skips the engine update and preview.
        if (offsetX != 0f || offsetY != 0f) {
            int position = selectedClip();
            LogUtil.i(activity.getLogTag(), "onDrag position: " + position);
            CartoonImgClip.Animation animation = NvsSteamManager.Companion.getInstance()
                    .updateAnimalClip(position, offsetX, offsetY, 1.0, 1.0, 0.0);
            setAnimation(position, animation);
            NvsSteamManager.Companion.getInstance().preview();
        }
    }

    @Override
    public void onScaleAndRotate(float scale, float degree) {
        LogUtil.i(activity.getLogTag(), "onScaleAndRotate scale: " + scale + " degree: " + degree);
        int position = selectedClip();
        LogUtil.i(activity.getLogTag(), "onScaleAndRotate position: " + position);
        CartoonImgClip.Animation animation = NvsSteamManager.Companion.getInstance()
                .updateAnimalClip(position, 0.0, 0.0, scale, scale, degree);
        setAnimation(position, animation);
        NvsSteamManager.Companion.getInstance().preview();
    }

    @Override
    public void onTouchUp(PointF curPointF) {
        LogUtil.i(activity.getLogTag(), "onTouchUp curPoint: " + curPointF);
    }

    /**
     * The clip index is selectedIndex - 1. If it is negative, the clip at the playhead is selected
     * and the index is read again. A missing timeline adapter ends with clip 0.
     */
    private int selectedClip() {
        ImgTimelineAdapter2 adapter = activity.getClipEditor() == null ? null : activity.getClipEditor().getImgAdapter();
        if (adapter == null) {
            return 0;
        }
        // Fall back to selecting a clip when no valid clip is selected
        if (adapter.getSelectedIndex() - 1 < 0) {
            adapter.selectClipAtPlayhead();
        }
        return adapter.getSelectedIndex() - 1;
    }

    private void setAnimation(int position, CartoonImgClip.Animation animation) {
        ImgTimelineAdapter2 adapter = activity.getClipEditor() == null ? null : activity.getClipEditor().getImgAdapter();
        if (adapter != null && position >= 0 && position < adapter.getClipList().size()) {
            adapter.getClipList().get(position).setAnimation(animation);
        }
    }
}
