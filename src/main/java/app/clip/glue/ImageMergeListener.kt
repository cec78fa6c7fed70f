/*
 * Handles the direction picked in the merge popup. It dismisses that popup, selects the clip under
 * the playhead and rejects the merge with a toast at the first or last clip. Otherwise it stores a
 * merge flag in MMKV and shows a confirmation popup whose DeleteConfirmCallback gets the popup
 * itself through a Ref, along with the direction.
 */
package app.clip.glue

import R.ToastUtil
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.widget.ConfirmPopup
import com.google.gson.Gson
import com.lxj.xpopup.XPopup
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref
import app.editor2.OnIntValueListener

class ImageMergeListener(
    private val activity: VideoEditingAct,
) : OnIntValueListener {

    override fun onValue(value: Int) {
        activity.mergePopup?.dismiss()
        val imageAdapter = activity.imgAdapter
        // 0 means merge left and any other value means merge right, as the toasts state.
        if (value == 0) {
            imageAdapter.selectClipAtPlayhead()//当前播放位置所在 clip
            // selectedIndex - 1 is used as the clip index, so selectedIndex 1 maps to clip 0 and
            // blocks a left merge.
            if (imageAdapter.selectedIndex - 1 == 0) {
                ToastUtil.showToast("该图片为第一张，无法向左合并")
                return
            }

        } else {
            imageAdapter.selectClipAtPlayhead()
            // With 5 clips, lastIndex is 4, so selectedIndex 5 blocks a right merge.
            if (imageAdapter.selectedIndex - 1 == imageAdapter.clipList.lastIndex) {
                ToastUtil.showToast("该图片为最后一张，无法向右合并")
                return
            }
        }

        // The flag is written before the user confirms, so it is stored even if the dialog is
        // cancelled.
        MMKV.defaultMMKV().encode("cartoonMergeStatus", Gson().toJson(true))

        // The callback is built before the popup exists, so it receives an empty holder that is
        // filled in once the popup has been created.
        val ref = Ref.ObjectRef<ConfirmPopup?>()
        val dialog = XPopup.Builder(activity)
            .hasNavigationBar(false)
            .asCustom(
                ConfirmPopup(
                    activity,
                    "合并后，当前图片将覆盖被合并的片段是否继续？",
                    "继续",
                    DeleteConfirmCallback(ref, activity, value)
                )
            ) as ConfirmPopup
        ref.element = dialog
        dialog.show()
    }
}
