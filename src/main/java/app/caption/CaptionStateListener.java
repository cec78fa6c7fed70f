/*
 * On timeline prepare, copies the current caption's translation and Z rotation into the editor's
 * subtitle scale-and-rotate bean, then copies the current title's into the title bean. Before each
 * setter the bean and the caption are fetched again. When there is no caption or title, the values
 * are set to null rather than left unchanged.
 */
package app.caption;

import app.video.editing.ScaleAndRotateBean;

import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;
import com.meicam.sdk.NvsTimelineCaption;

public final class CaptionStateListener implements NvsSteamManager.OnNvsSteamStateListener {
    public final CaptionEditor editor;
    public CaptionStateListener(CaptionEditor editor) {
        this.editor = editor;
    }

    @Override
    public void onPrepare() {
        ScaleAndRotateBean bean = this.editor.getSubtitleScaleRotate();
        NvsSteamManager.Companion companion = NvsSteamManager.Companion;
        NvsTimelineCaption caption = companion.getInstance().getCurrentCaption();
        bean.setTranslateCaptionPf(caption != null ? caption.getCaptionTranslation() : null);
        bean = this.editor.getSubtitleScaleRotate();
        caption = companion.getInstance().getCurrentCaption();
        // Only the title angle goes through this variable, and it stays null unless a title
        // exists. The subtitle angle uses its own inline check.
        Float titleAngle = null;
        bean.setAngle(caption != null ? Float.valueOf(caption.getRotationZ()) : null);
        bean = this.editor.getTitleScaleRotate();
        caption = companion.getInstance().getCurrentTitle();
        bean.setTranslateCaptionPf(caption != null ? caption.getCaptionTranslation() : null);
        bean = this.editor.getTitleScaleRotate();
        caption = companion.getInstance().getCurrentTitle();
        if (caption != null) {
            titleAngle = Float.valueOf(caption.getRotationZ());
        }
        bean.setAngle(titleAngle);
    }
}
