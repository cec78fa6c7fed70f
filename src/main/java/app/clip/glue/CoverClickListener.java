/*
 * Handles clicks on the cover screen's outer container. It reads the last touch point recorded by
 * the draw-rect container and tests it against the polygon of the activity's last caption
 * vertices. When the point falls inside and a caption is selected, it makes the caption's draw
 * rectangle visible. A click outside the polygon, or with no caption, changes nothing.
 */
package app.clip.glue;

import android.view.View;

import app.transition.GeometryUtil;
import com.syvavan.clip.module.ui.act.SettingCoverAct;
import com.cynevel.lib.utils.LogUtil;

public final class CoverClickListener implements View.OnClickListener {
    public final SettingCoverAct act;

    public CoverClickListener(SettingCoverAct act) {
        this.act = act;
    }

    @Override
    public final void onClick(View view) {
        LogUtil.i(act.getLogTag(), "外侧容器被点击");
        float x = act.getMBinding().drawRectContainer.getLastX();
        float y = act.getMBinding().drawRectContainer.getLastY();
        if (GeometryUtil.INSTANCE.containsPoint(x, y, act.getLastVertices())) {
            if (act.getCurrentCaption() != null) {
                LogUtil.i(act.getLogTag(), "点击到字幕");
                act.getMBinding().drawRect.setVisibility(View.VISIBLE);
            }
        }
    }
}
