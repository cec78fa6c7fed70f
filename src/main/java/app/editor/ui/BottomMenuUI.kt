/*
 * Drives the editor's bottom menu: click listeners attached at construction forward to the
 * activity reached through editorHost, and setBottomState swaps which panel of the binding is
 * visible. Each handler does nothing beyond logging while editorHost is null. The direction toggle
 * flips the title caption's layout through the view model, then has SubtitleUI redraw the
 * selection frame and move the caption back inside when it overflows.
 */
package app.editor.ui

import android.view.View
import app.clip.glue.EditingRefHolder
import app.editor.MenuAction
import app.editor.MenuAction.BottomMenu
import app.editor.MenuAction.changeSubtitle
import app.editor.MenuAction.changeTitle
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.libcore.base.BaseUI
import com.cynevel.lib.utils.LogUtil

/**
 * Desc  视频编辑底部菜单栏
 */
class BottomMenuUI(private val binding:ActVideoeditingBinding)
    : BaseUI<ActVideoeditingBinding>(binding) {
    private val tag = "BottomMenuUI"
    /**
     * Panel currently shown; setBottomState hides the panel for this value before showing the new
     * one.
     */
    private var state = BottomMenu
    var editorHost: EditingRefHolder? = null

    init {
        initEvent()
    }

    override fun initEvent() {
        binding.linearSrtBtn.setOnClickListener { onSubtitleEditClick(it) }
        binding.linearTitleBtn.setOnClickListener { onTitleEditClick(it) }
        binding.llTitleDirection.setOnClickListener { onTitleDirectionClick(it) }
    }

    override fun initView() {

    }

    //点击修改字幕
    private fun onSubtitleEditClick(clickView: View) {
        LogUtil.i(tag, "点击修改字幕")
        val host = editorHost
        if (host != null) {
            LogUtil.i(host.act.logTag, "onBottomMenuSubtitleClick-修改字幕")
            host.act.showSubtitleEditor()
        }
    }

    //点击修改标题
    private fun onTitleEditClick(clickView: View) {
        LogUtil.i(tag, "点击修改标题")
        val host = editorHost
        if (host != null) {
            LogUtil.i(host.act.logTag, "onBottomMenuTitleClick-修改标题")
            host.act.showTitleStylePopup()
        }
    }

    //切换标题垂直还是水平
    private fun onTitleDirectionClick(clickView: View) {
        val host = editorHost
        if (host != null) {
            val caption = host.act.titleCaption
            // A missing caption counts as horizontal, so the request becomes vertical = true.
            val vertical = !(caption?.verticalLayout ?: false)

            // Everything below runs only when the view model reports the change took effect; on
            // false the props and the frame are left untouched.
            if (host.act.nsvSteamViewModel.setTitleVertical(host.act.titleCaption, vertical)) {
                host.act.subtitleUI.titleProps?.isVertical = vertical
                // Re-seeks to the current position before the caption's bounds are read again, so
                // updateCaption works from the new layout.
                host.act.seekTo(host.act.currentPosition)

                host.act.subtitleUI.apply {
                    updateCaption(host.act.titleCaption)
                    // computeOffset returns null when the frame already fits; otherwise the
                    // caption is moved by the offset and the frame and preview are refreshed a
                    // second time.
                    val offset = computeOffset()
                    if (offset != null) {
                        val titleCap = host.act.titleCaption
                        titleCap?.translateCaption(offset)
                        updateCaption(titleCap)
                        host.act.seekTo(host.act.currentPosition)
                    }
                }
            }
        }
    }

    fun setBottomState(newState : MenuAction) {
        // Only a state being left has its panel hidden; re-entering the same state hides nothing
        // and just sets its panel visible again.
        if (newState != BottomMenu && state == BottomMenu){
            binding.layoutMenu.visibility = View.GONE
        }
        if (newState != changeSubtitle && state == changeSubtitle) {
            binding.linearSrtBtn.visibility = View.GONE
        }
        if (newState != changeTitle && state == changeTitle) {
            binding.linearTitleBtn.visibility = View.GONE
        }

        // Example: going from changeSubtitle to BottomMenu, linearSrtBtn is hidden above and
        // layoutMenu is shown here.
        when (newState) {
            BottomMenu -> {
                state = BottomMenu
                binding.layoutMenu.visibility = View.VISIBLE
            }
            changeSubtitle -> {
                state = changeSubtitle
                binding.linearSrtBtn.visibility = View.VISIBLE
            }
            changeTitle -> {
                state = changeTitle
                binding.linearTitleBtn.visibility = View.VISIBLE
            }
        }
    }

}
