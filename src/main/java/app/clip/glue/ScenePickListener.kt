/*
 * Applies a chosen scene to all clips or to the one under the playhead, closes the popup, rebuilds
 * the timeline and pushes a history entry.
 */
package app.clip.glue

import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.widget.ScenePopup
import kotlin.jvm.internal.Ref
import app.editor2.OnSceneSelectListener

/** 场景选单回调：根据选择更新当前或全部图片的场景，并刷新时间线和历史记录。 */
class ScenePickListener(
    private val activity: VideoEditingAct,
    private val scenePopup: Ref.ObjectRef<ScenePopup>,
) : OnSceneSelectListener {
    override fun onSceneSelected(selectAll: Boolean, scene: Int) {
        if (selectAll) {
            activity.imgAdapter.clipList.forEach {
                it.scene = scene
            }
        } else {
            activity.imgAdapter.apply {
                // Selects the clip under the playhead first so that selectedIndex - 1 gives its
                // index in clipList.
                selectClipAtPlayhead()
                val previousIndex = selectedIndex - 1
                // An out-of-range index changes nothing, but the popup is still closed and the
                // timeline rebuilt and recorded.
                if (previousIndex >= 0 && previousIndex < clipList.size) {
                    clipList[previousIndex].scene = scene
                    // The adapter is refreshed only in this branch, not when the scene is applied
                    // to all clips.
                    notifyDataSetChanged()
                }
            }
        }
        scenePopup.element?.dismiss()
        activity.buildTimeline()
        activity.pushHistory(true)

    }
}
