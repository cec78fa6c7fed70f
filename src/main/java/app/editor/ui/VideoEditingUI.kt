/*
 * Ties the video editing layout binding to BaseUI and keeps the root view's context; initView and
 * initEvent do nothing.
 */
package app.editor.ui

import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.libcore.base.BaseUI

class VideoEditingUI(binding: ActVideoeditingBinding) : BaseUI<ActVideoeditingBinding>(binding) {

    private val context = binding.root.context


    override fun initView() {

    }

    override fun initEvent() {

    }
}
