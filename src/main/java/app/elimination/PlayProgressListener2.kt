/*
 * Keeps the EliminationFragment's timeline UI in step with the shared player: pause and stop show
 * the play icon, and play shows the pause icon. Each progress tick scrolls the image timeline to
 * the playhead, updates the time label, and passes the time to both adapters. It also drops an
 * image selection once the playhead enters a different clip and clears the caption selection.
 */
package app.elimination

import app.editor2.TimeFormatUtil
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import kotlin.math.roundToInt

/**
 * IMG时间线播放进度监听器
 * 播放进度变化时滚动时间线、更新当前播放时间，
 * 播放到未选中的片段时取消选中；
 * 播放/暂停/停止时更新按钮图标
 */
class PlayProgressListener2(val fragment: EliminationFragment) : NvsSteamManager.OnPlayListener {

    /** 播放暂停：按钮显示播放图标 */
    override fun onPause() {
        val binding = fragment.binding as FragmentEliminationBinding?
        if (binding == null) {
            return
        }
        val iv = binding.ivPlay
        if (iv == null) {
            return
        }
        iv.setImageResource(R.mipmap.icon_play)
    }

    /** 开始播放：按钮显示暂停图标 */
    override fun onPlay() {
        val binding = fragment.binding as FragmentEliminationBinding?
        if (binding == null) {
            return
        }
        val iv = binding.ivPlay
        if (iv == null) {
            return
        }
        iv.setImageResource(R.mipmap.icon_pause)
    }

    /**
     * 播放进度变化回调
     *
     * 1. 计算偏移量，同步 IMG 时间线滚动位置
     * 2. 当前时间落在其他剪辑区间时，取消选中的时间线条目
     */
    override fun onProgress(timestamp: Long) {
        //计算偏移量
        val position = (timestamp * fragment.pixelsPerMs).roundToInt()
        // The timestamp is treated as milliseconds: position = round(timestamp × pixelsPerMs), and
        // the list scrolls by its distance from imgPosition. For example, 2000 × 0.05 = 100 px,
        // and with imgPosition 60 the list scrolls by 40.
        val offset = position - fragment.imgPosition
        val binding = fragment.binding as FragmentEliminationBinding?
        if (binding != null) {
            val recyclerView = binding.rvImgtimeline
            if (recyclerView != null) {
                // The scroll is posted, and the binding is read again inside it, so it runs later
                // and is skipped if the binding is null by then.
                recyclerView.post {
                    (fragment.binding as FragmentEliminationBinding?)?.rvImgtimeline?.scrollBy(offset, 0)
                }
            }
        }
        val binding2 = fragment.binding as FragmentEliminationBinding?
        if (binding2 != null) {
            val tvTime = binding2.tvCurrentPlaytime
            if (tvTime != null) {
                tvTime.text = TimeFormatUtil.formatMinSec(timestamp / 1000)
            }
        }

        //滤镜处理
        val imgAdapter = fragment.imgAdapter
        imgAdapter?.playheadTime = timestamp
        fragment.strtAdapter?.currentTime = timestamp


        // Runs only while an image is selected (-1 means none). The first clip whose [start, end]
        // holds the time decides, with adapter position i + 1 matched to clip i. If the selection
        // is on another position, it is cleared, its old row is redrawn, and the host's bottom
        // menu is shown again.
        if (imgAdapter != null && imgAdapter.selectedIndex != -1) {
            for (i in 0..<imgAdapter.clipList.size) {
                val cartoonImgClip = imgAdapter.clipList.get(i) as CartoonImgClip
                if (cartoonImgClip.start <= timestamp && timestamp <= cartoonImgClip.end) {
                    if (imgAdapter.selectedIndex != (i + 1)) {
                        val imgAdapter1 = imgAdapter
                        val lastIndex = imgAdapter1.selectedIndex
                        imgAdapter1.selectedIndex = -1
                        imgAdapter1.notifyItemChanged(lastIndex)
                        val editorHost = imgAdapter1.editorHost
                        if (editorHost != null) {
                            editorHost.act.showBottomMenu()
                        }
                    }
                    break
                }
            }
        }
        val strtAdapter = fragment.strtAdapter
        if (strtAdapter != null) {
            // The caption selection is cleared on every progress tick, whether or not the clip
            // changed.
            strtAdapter.clearSelection()
        }
    }

    /** 播放停止：按钮显示播放图标 */
    override fun onStop() {
        val binding = fragment.binding as FragmentEliminationBinding?
        if (binding == null) {
            return
        }
        val iv = binding.ivPlay
        if (iv == null) {
            return
        }
        iv.setImageResource(R.mipmap.icon_play)
    }
}
