/*
 * Shows one timeline clip as a strip of thumbnails, or as an edit prompt when there is no media
 * path, inside a layout inflated once at construction. Each image setter switches the thumbnail
 * view against the edit icon and text, then gives the thumbnail view a one-entry description list
 * with scrolling turned off. The two scene buttons send their clicks to static handlers, which
 * only act once setOnSceneClick has supplied a listener. Those handlers clear the subtitle
 * selection, move the clip adapter's selection, pause playback and open a scene popup.
 */
package com.syvavan.clip.module.view

import R.ScreenUtil

import app.ui.SceneClickListener

import android.content.Context
import android.graphics.Bitmap
import android.graphics.Color
import android.util.AttributeSet
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import app.music.adapter.ImgSceneClickListener

import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.widget.ScenePopup
import com.lxj.xpopup.XPopup
import com.meicam.sdk.NvsMultiThumbnailSequenceView
import com.noober.background.drawable.DrawableCreator

import app.clip.glue.ScenePickListener

import kotlin.jvm.internal.Ref

class TimelineImgView : FrameLayout {

    lateinit var frame: FrameLayout
    lateinit var ic: NvsMultiThumbnailSequenceView

    lateinit var editIc: ImageView
    lateinit var editText: TextView
    lateinit var leftView: View
    lateinit var topView: View
    lateinit var rightView: View
    lateinit var bottomView: View
    lateinit var effectIcon: ImageView
    lateinit var sceneLeft: View
    lateinit var sceneRight: View

    /**
     * Only the first constructor sets this, and initViews reads it just once, so it chooses the
     * starting background only; setBgColor can replace that background later.
     */
    private var purpleBg = false

    /**
     * purpleBg must be assigned before initViews runs, because initViews reads it; the XML
     * constructors leave it false.
     */
    constructor(context: Context, purpleBg: Boolean = false) : super(context) {
        this.purpleBg = purpleBg
        initViews()
    }

    constructor(context: Context, attr: AttributeSet?) : super(context, attr) {
        initViews()
    }

    constructor(context: Context, attr: AttributeSet?, defAttr: Int) : super(context, attr, defAttr) {
        initViews()
    }

    /**
     * Stays null until setOnSceneClick is called, and while it is null both scene click handlers
     * do nothing.
     */
    private var sceneListener: SceneClickListener? = null

    private fun initViews() {
        // Inflating with this view as the parent attaches the layout, and every lateinit field is
        // bound here, so the setters below can be used as soon as construction finishes.
        val root = inflate(context, ModuleResources.layout.item_timeline_img, this)
        frame = root.findViewById(ModuleResources.ViewIds.fr_bg)
        ic = root.findViewById(ModuleResources.ViewIds.img)
        editIc = root.findViewById(ModuleResources.ViewIds.img_edit)
        editText = root.findViewById(ModuleResources.ViewIds.txt_edit)
        leftView = root.findViewById(ModuleResources.ViewIds.left)
        topView = root.findViewById(ModuleResources.ViewIds.top)
        rightView = root.findViewById(ModuleResources.ViewIds.right)
        bottomView = root.findViewById(ModuleResources.ViewIds.bottom)
        effectIcon = root.findViewById(ModuleResources.ViewIds.img_effect)
        sceneLeft = root.findViewById(ModuleResources.ViewIds.img_scene_left)
        sceneRight = root.findViewById(ModuleResources.ViewIds.img_scene_right)
        val txtPlaceholder = root.findViewById<TextView>(ModuleResources.ViewIds.text_placeholder)
        val ivCheck = root.findViewById<ImageView>(ModuleResources.ViewIds.iv_check)
        val ivEditImg = root.findViewById<View>(ModuleResources.ViewIds.iv_edit_img)

        // Each button passes this view to a companion handler, which reads the private
        // sceneListener from it.
        sceneRight.setOnClickListener {
            onSceneRightClick(this, it)
        }
        sceneLeft.setOnClickListener {
            onSceneLeftClick(this, it)
        }

        if (purpleBg) {
            val solidColor = DrawableCreator.Builder().setSolidColor(Color.parseColor("#FF7882D8"))
                .setCornersRadius(ScreenUtil.dpToPx(context, 4f))
                .build()
            frame.background = solidColor
        }
    }

    /**
     * A string that Color.parseColor rejects throws IllegalArgumentException, and nothing here
     * catches it; the result keeps the same 4dp corners as the purple default.
     */
    fun setBgColor(color: String) {
        val solidColor = DrawableCreator.Builder().setCornersRadius(ScreenUtil.dpToPx(context, 4f))
            .setSolidColor(Color.parseColor(color))
            .build()
        frame.background = solidColor

    }

    fun setEffectIcon(type: Int) {
        if (type == -1) {
            effectIcon.background = null
        }
    }

    fun setImage(path: String?) {
        try {
            // Null and empty paths are treated alike: the thumbnails are hidden and the edit icon
            // and text are shown instead.
            if (path.isNullOrEmpty()) {
                ic.visibility = GONE
                editIc.visibility = VISIBLE
                editText.visibility = VISIBLE
            } else {
                ic.visibility = VISIBLE
                editIc.visibility = GONE
                editText.visibility = GONE
                val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
                desc.mediaFilePath = path
                val descArray = ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
                descArray.add(desc)
                // The list always holds exactly one description, so the strip shows a single file.
                ic.setThumbnailSequenceDescArray(descArray)
                ic.setPixelPerMicrosecond(0.3)
                ic.setScrollEnabled(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    fun setImageBitmap(bit: Bitmap) {
        ic.visibility = VISIBLE
    }

    fun setOnSceneClick(listener: SceneClickListener) {
        this.sceneListener = listener
    }


    fun setImageWithDuration(duration: Int, mediaFilePath: String?) {
        try {
            // Follows the same visibility rule as setImage, and also sets an explicit range and a
            // square thumbnail aspect.
            if (mediaFilePath.isNullOrEmpty()) {
                ic.visibility = GONE
                editIc.visibility = VISIBLE
                editText.visibility = VISIBLE
            } else {
                ic.visibility = VISIBLE
                editIc.visibility = GONE
                editText.visibility = GONE
                val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
                desc.mediaFilePath = mediaFilePath
                desc.inPoint = 0
                // duration is multiplied by 1000 as an Int before widening, so 2000 becomes
                // 2,000,000, but any duration above 2,147,483 overflows before toLong is applied.
                desc.outPoint = (duration * 1000).toLong()
                val descArray = java.util.ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
                descArray.add(desc)
                ic.setThumbnailSequenceDescArray(descArray)
                ic.setPixelPerMicrosecond(0.3)
                ic.setThumbnailAspectRatio(1f)
                // 关闭滚动
                ic.setScrollEnabled(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }


    /**
     * path cannot be null here, and only an empty string shows the edit prompt; trimIn and trimOut
     * are passed through unchanged, and no in or out point is set.
     */
    fun setTrimmedImage(path: String, trimIn: Long, trimOut: Long) {
        try {
            if (path.isEmpty()) {
                ic.visibility = GONE
                editIc.visibility = VISIBLE
                editText.visibility = VISIBLE
            } else {
                ic.visibility = VISIBLE
                editIc.visibility = GONE
                editText.visibility = GONE
                val desc = NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc()
                desc.mediaFilePath = path
                desc.trimIn = trimIn
                desc.trimOut = trimOut
                val descArray = java.util.ArrayList<NvsMultiThumbnailSequenceView.ThumbnailSequenceDesc>()
                descArray.add(desc)
                ic.setThumbnailSequenceDescArray(descArray)
                ic.setPixelPerMicrosecond(0.3)
                ic.setThumbnailAspectRatio(1f)
                // 关闭滚动
                ic.setScrollEnabled(false)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    companion object {
        // Selects the scene after this clip and opens the scene picker
        fun onSceneRightClick(view: TimelineImgView, v: View) {
            // The listener is cast to ImgSceneClickListener, and any other listener type throws
            // ClassCastException.
            view.sceneListener?.let { listener ->
                val imgClickListener = listener as ImgSceneClickListener

                // Clears any subtitle selection first, so that only a clip stays selected; the
                // full refresh is skipped when nothing was selected.
                imgClickListener.adapter.editorHost?.act?.srtAdapter?.let {
                    if (it.selectedIndex != -1) {
                        it.selectedIndex = -1
                        it.notifyDataSetChanged()
                    }

                }
                imgClickListener.adapter.let {
                    // Keeps the old index so that both the row losing the selection and the row
                    // gaining it are redrawn.
                    val item = it.selectedIndex
                    // Selects the clip after this one, so a listener at position 3 moves the
                    // selection to 4.
                    it.selectedIndex = imgClickListener.position + 1
                    it.handlesHidden = false
                    it.notifyItemChanged(item)
                    it.notifyItemChanged(it.selectedIndex)
                    it.editorHost?.act?.pausePlayback()
                    it.editorHost?.act?.showBottomMenu()
                    it.onSelect(it.selectedIndex)
                    it.editorHost?.act?.let { act ->
                        val popupRef = Ref.ObjectRef<ScenePopup>()
                        val builder = XPopup.Builder(act).hasNavigationBar(false)
                        // The !! throws NullPointerException when getPreviousClip returns null,
                        // and that happens after the selection and menu changes above have already
                        // been made.
                        val clip = act.imgAdapter.getPreviousClip()!!
                        val popup = builder.asCustom(
                            ScenePopup(act, clip.scene, ScenePickListener(act, popupRef))
                        ) as ScenePopup
                        // The ref is handed to ScenePickListener before the popup exists and is
                        // filled in here, so the listener can reach the popup once it is built.
                        popupRef.element = popup
                        popup.show()
                    }
                }
            }
        }

        // Selects the scene before this clip and opens the scene picker
        fun onSceneLeftClick(view: TimelineImgView, v: View) {
            view.sceneListener?.let { listener ->
                val imgClickListener = listener as ImgSceneClickListener
                imgClickListener.adapter.editorHost?.act?.srtAdapter?.let {
                    if (it.selectedIndex != -1) {
                        it.selectedIndex = -1
                        it.notifyDataSetChanged()
                    }

                }
                imgClickListener.adapter.let {
                    val item = it.selectedIndex
                    // Selects this clip itself, so a listener at position 3 selects 3; the rest of
                    // the steps match the right-hand handler.
                    it.selectedIndex = imgClickListener.position
                    it.handlesHidden = false
                    it.notifyItemChanged(item)
                    it.notifyItemChanged(it.selectedIndex)
                    it.editorHost?.act?.pausePlayback()
                    it.editorHost?.act?.showBottomMenu()
                    it.onSelect(it.selectedIndex)
                    it.editorHost?.act?.let { act ->
                        val popupRef = Ref.ObjectRef<ScenePopup>()
                        val builder = XPopup.Builder(act).hasNavigationBar(false)
                        val clip = act.imgAdapter.getPreviousClip()!!
                        val popup = builder.asCustom(
                            ScenePopup(act, clip.scene, ScenePickListener(act, popupRef))
                        ) as ScenePopup
                        popupRef.element = popup
                        popup.show()
                    }
                }
            }
        }
    }

}
