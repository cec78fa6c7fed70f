/*
 * Wires the title edit bar: back hides the button row and calls onBack, edit opens the title
 * dialog, and direction flips the title between vertical and horizontal.
 */
package app.clip.ui2

import android.view.View
import app.caption.CaptionEditor
import app.caption.CaptionHolder
import com.syvavan.clip.module.databinding.ItemTitleModificationBinding

/**
 * 标题修改
 *
 */
class TitleModificationHolder(val binding: ItemTitleModificationBinding) {
    var controller: CaptionHolder? = null
    var onBack: (() -> Unit)? = null

    init {
        bindListeners()
    }

    fun bindListeners() {
        val binding = binding ?: return
        binding.frameTitleBack.setOnClickListener {
            binding.linearTitleBtn.visibility = View.GONE
            this@TitleModificationHolder.onBack?.invoke()
        }
        // Does nothing until controller is set, because the safe call stops at a null controller.
        binding.linearTitleEdit.setOnClickListener {
            this@TitleModificationHolder.controller?.editor?.showTitleDialog()
        }
        binding.llTitleDirection.setOnClickListener {
            val controller = this@TitleModificationHolder.controller ?: return@setOnClickListener
            val editor = controller.editor
            // Throws if the editor has no titleScaleRotate; the flag is toggled first, so the
            // value read next is the new direction.
            editor.titleScaleRotate!!.isVertical = !editor.titleScaleRotate!!.isVertical
            val direction = editor.titleScaleRotate!!.isVertical
            editor.nvsSteamViewModel.setTitleDirection(direction)
            // The view model receives the direction before saveEdits runs, so the saved edits
            // include the flip.
            editor.saveEdits()
        }
    }
}
