/*
 * Drives a horizontal storyboard timeline. The clips sit between two placeholder rows, one at
 * adapter position 0 and one at clipList.size + 1, so a clip at index i is shown at position i +
 * 1. Each clip row is built from a new TimelineImgView whose width scales with the clip's
 * duration. The first placeholder shows the cover image. selectedIndex and handlesHidden decide
 * which row draws its selection handles. TimelineItemClickListener, CoverClickListener and
 * touch-release callers change that state and then ask for rows to rebind.
 */
package app.music.adapter

import R.ScreenUtil

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import androidx.recyclerview.widget.RecyclerView
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterCrop
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.view.TimelineImgView
import com.syvavan.libcore.adapter.CommonAdapter
import com.cynevel.lib.utils.LogUtil
import java.io.File
import kotlin.math.roundToInt
import app.clip.glue.EditingHolder

/**
 * 漫剧 分镜
 */
class ImgTimelineAdapter2(val context: Context, val onSelect: (Int) -> Unit) : CommonAdapter(false, false) {

    val logTag: String = "ImgTimelineAdapter"

    // 2个视图类型
    val placeholderType = 1
    /**
     * Any viewType other than placeholderType is inflated as a clip row in onCreateDataViewHolder.
     */
    val itemViewType = 2
    // 分镜数据
    val clipList = ArrayList<CartoonImgClip>()
    // 选中的分镜位置
    var selectedIndex = -1
    /**
     * Holds an adapter position, not a clip index: -1 means nothing is selected, and clip i is
     * selected as i + 1.
     */
    var scratchIndex = 0
    /**
     * Compared with each clip's start and end, inclusive on both ends, to find the clip under the
     * playhead.
     */
    var playheadTime: Long = 0  // 当前播放位置

    // 时长换算为像素宽度的系数
    val pixelsPerSecond = 0.3
    // 封面图片路径
    var coverPath: String? = null
    /**
     * Passed unchanged as extras to SettingCoverAct when the cover is tapped.
     */
    var rateWidth: Int = 0
    var rateHeight: Int = 0

    /**
     * When true, no row shows selection handles, even the selected one.
     */
    var handlesHidden = false  // true=隐藏, false=显示
    var editorHost: EditingHolder? = null
    /**
     * Consumed by onTouchRelease, which then rebinds only the selected row.
     */
    var refreshPending: Boolean = false
    var lastTouchTime: Long = 0
    /**
     * When false, the cover placeholder row is hidden (GONE), and tapping it opens nothing.
     */
    var coverEnabled = true  // 是否显示封面并允许设置
    var isElimination = false  // set by the second-creation timeline (EliminationFragment); nothing here reads it yet

    // 显示所有分镜
    fun setClips(list: List<CartoonImgClip>) {
        // The elements are copied into the adapter's own list, so later changes to the argument
        // list are not reflected here.
        clipList.clear()
        clipList.addAll(list)
        notifyDataSetChanged()
    }

    fun onTouchRelease() {
        // A release within 500 ms of lastTouchTime is ignored, and it leaves the handles and any
        // pending refresh untouched.
        if (System.currentTimeMillis() - lastTouchTime < 500) return
        handlesHidden = true
        if (refreshPending) {
            refreshPending = false
            notifyItemChanged(selectedIndex)
        }
    }

    fun getPreviousClip(): CartoonImgClip? {
        // Returns null when nothing is selected (-1) or position 0 is selected. A selectedIndex
        // above clipList.size makes the lookup throw IndexOutOfBoundsException.
        return if (selectedIndex <= 0) null else clipList[selectedIndex - 1]
    }

    /**
     * Scans every clip, so the last match wins. With clips [0,1000] and [1000,2000] and a playhead
     * at 1000, it returns 2. selectClipAtPlayhead would select position 1 for the same input. It
     * returns -1 when no clip contains the playhead.
     */
    fun findClipAtPlayhead(): Int {
        var newClip = -1
        clipList.forEachIndexed { index, clip ->
            if (clip.start <= playheadTime && playheadTime <= clip.end) {
                newClip = index + 1
            }
        }
        return newClip
    }

    /**
     * Returns the live list. Changes made through it do not notify the adapter.
     */
    fun getClips(): ArrayList<CartoonImgClip> {
        return clipList
    }

    override fun getDataItemCount(): Int {
        return clipList.size + 2  // +2 分别是开头和结尾的占位项
    }

    // 取 ItemType
    override fun getDataItemViewType(position: Int): Int {
        return when (position) {
            // Only positions 0 and clipList.size + 1 are placeholders. With 3 clips, those are
            // positions 0 and 4.
            0 -> placeholderType          // 第0返回占位项
            clipList.size + 1 -> placeholderType      // 最后一个返回占位项
            else -> itemViewType          // clip 项
        }
    }

    override fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if(holder is TimelineSrtItemViewHolder){
            val itemHolder = holder
            // Takes off the leading placeholder to turn the adapter position into a clip index.
            val clip = clipList[position - 1]

            itemHolder.srtContainer.visibility = View.GONE
            // A clip.duration of 10000 gives round(0.3 × 10000) = 3000 px. The row, the image view
            // and its layout params all get this same width.
            val duration = (pixelsPerSecond * clip.duration).roundToInt()
            val lp = itemHolder.itemView.layoutParams
            lp.width = duration
            itemHolder.itemView.layoutParams = lp
            itemHolder.imgContainer.removeAllViews()
            val img = itemHolder.imgContainer
            val seconds = clip.duration
            // A new TimelineImgView is built on every bind, so no handle, marker or image state
            // carries over from a recycled row.
            val imgView = TimelineImgView(img.context)
            img.removeAllViews()
            img.addView(imgView, ViewGroup.LayoutParams((pixelsPerSecond * seconds).roundToInt(), ScreenUtil.dpToPx(img.context, 48f)))
            imgView.layoutParams.width = (pixelsPerSecond * seconds).roundToInt()
            val path = clip.path
            // The handles show only on the selected row, and only while handlesHidden is false.
            if ((selectedIndex == position) && !handlesHidden) {
                imgView.leftView.visibility = View.VISIBLE
                imgView.topView.visibility = View.VISIBLE
                imgView.rightView.visibility = View.VISIBLE
                imgView.bottomView.visibility = View.VISIBLE
            } else {
                imgView.leftView.visibility = View.GONE
                imgView.topView.visibility = View.GONE
                imgView.rightView.visibility = View.GONE
                imgView.bottomView.visibility = View.GONE
            }
            imgView.setEffectIcon(clip.effect ?: -1)
            // The right scene marker is set only for clips that have a following clip. The last
            // clip's sceneRight is left as the new view created it.
            if (position - 1 < clipList.size - 1) {
                if (clip.scene != 0) {
                    imgView.sceneRight.visibility = View.VISIBLE
                } else {
                    imgView.sceneRight.visibility = View.GONE
                }
            }
            // The left marker reflects the previous clip's scene, not this clip's. For the first
            // clip it is left untouched.
            if (position - 1 > 0) {
                if (clipList[position - 2].scene != 0) {
                    imgView.sceneLeft.visibility = View.VISIBLE
                } else {
                    imgView.sceneLeft.visibility = View.GONE
                }
            }
            LogUtil.i(logTag, "path:$path")
            // A null or empty path clears the image. Otherwise, a positive trimIn loads the
            // trimmed range from trimIn to trimOut, and anything else loads using the full
            // duration.
            if (path == null || path.isEmpty()) {
                imgView.setImage(null)
            } else {
                if (clip.trimIn > 0) {
                    imgView.setTrimmedImage(path!!, clip.trimIn, clip.trimOut)
                } else {
                    imgView.setImageWithDuration(seconds, path)
                }
            }
            imgView.setBgColor("#FFFFFF")
            // Both listeners receive the clip index. TimelineItemClickListener adds 1 back to
            // store the adapter position.
            imgView.setOnClickListener(TimelineItemClickListener(imgView, this, position - 1))
            imgView.setOnSceneClick(ImgSceneClickListener(this,position - 1))
        }
        else{
            val img_header = holder.itemView.findViewById<ImageView>(ModuleResources.ViewIds.img_header)
            val layout_main = holder.itemView.findViewById<LinearLayout>(ModuleResources.ViewIds.layout_main)
            // Each placeholder is half the screen wide: 540 px on a screen 1080 px wide.
            val halfWidth = ScreenUtil.getScreenWidth(context) / 2
            val params = LinearLayout.LayoutParams(halfWidth, LinearLayout.LayoutParams.WRAP_CONTENT)
            params.gravity = Gravity.END or Gravity.CLIP_VERTICAL
            layout_main.layoutParams = params
            if(position == 0) {
                // 第0项
                if (coverPath != null) {
                    // The cover is loaded with Glide only if coverPath names an existing file. A
                    // null path or a missing file falls back to icon_cover.
                    if (File(coverPath!!).exists()) {
                        val options = RequestOptions().transform(RoundedCorners(4)).transform(
                            CenterCrop(),
                            RoundedCorners(4)
                        )
                        Glide.with(context).load(coverPath)
                            .apply(options)
                            .addListener(CoverLoadListener())
                            .into(img_header)
                    } else {
                        img_header.setImageResource(ModuleResources.drawable.icon_cover)
                    }
                } else {
                    img_header.setImageResource(ModuleResources.drawable.icon_cover)
                }
                // Visibility is set in both branches because holders are recycled. A holder hidden
                // earlier must be shown again once coverEnabled turns true.
                if (!coverEnabled) {
                    holder.itemView.visibility = View.GONE
                } else {
                    holder.itemView.visibility = View.VISIBLE
                }

                img_header.setOnClickListener(CoverClickListener(img_header,this))
            } else {
                // 最后一项，清空图片
                img_header.setImageDrawable(null)
            }
        }
    }

    /**
     * The two view types map to separate layouts: placeholder rows use PlaceholderViewHolder2, and
     * clip rows use TimelineSrtItemViewHolder.
     */
    override fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if(viewType == placeholderType) {
            val view = LayoutInflater.from(parent.context)
                .inflate(ModuleResources.layout.item_timeline_placeholder, parent, false)
            return PlaceholderViewHolder2(view)
        }
        val view = LayoutInflater
                .from(parent.context)
                .inflate(ModuleResources.layout.item_timeline_item, parent, false)
        return TimelineSrtItemViewHolder(view)
    }

    fun selectClipAtPlayhead() {
        // Stops at the first clip containing the playhead and rebinds the whole list. If no clip
        // matches, the selection, the handles and the list stay as they were.
        clipList.forEachIndexed { index, clip ->
            if (clip.start <= playheadTime && playheadTime <= clip.end) {
                selectedIndex = index+1
                handlesHidden = false  // 显示选中边框
                notifyDataSetChanged()  // 刷新列表
                return
            }
        }
    }

}
