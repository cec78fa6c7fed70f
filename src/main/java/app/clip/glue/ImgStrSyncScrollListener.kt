/*
 * Forwards every scroll of the list it watches to both the subtitle and image timelines, then
 * calls the image adapter's onTouchRelease.
 */
package app.clip.glue

import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ui.act.VideoEditingAct

class ImgStrSyncScrollListener(private val activity: VideoEditingAct) : RecyclerView.OnScrollListener() {
    override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
        super.onScrollStateChanged(recyclerView, newState)
    }

    override fun onScrolled(recyclerView: RecyclerView, dx: Int, dy: Int) {
        super.onScrolled(recyclerView, dx, dy)
        //移除监听防止冲突
        activity.mBinding.rvStrtimeline.removeOnScrollListener(activity.scrollListeners[0]!!)
        // scrollListeners[0] belongs to rvStrtimeline and [1] to rvImgtimeline; each is detached
        // around its scrollBy so the forwarded scroll does not re-trigger it and echo back.
        activity.mBinding.rvStrtimeline.scrollBy(dx, dy)
        activity.mBinding.rvStrtimeline.addOnScrollListener(activity.scrollListeners[0]!!)
        activity.mBinding.rvImgtimeline.removeOnScrollListener(activity.scrollListeners[1]!!)
        activity.mBinding.rvImgtimeline.scrollBy(dx, dy)
        activity.mBinding.rvImgtimeline.addOnScrollListener(activity.scrollListeners[1]!!)
        activity.imgAdapter.onTouchRelease()
    }
}
