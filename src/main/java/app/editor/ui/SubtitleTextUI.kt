/*
 * Binds the video editing layout through BaseUI with empty view and event setup; the activity
 * passed to the constructor is not stored.
 */
package app.editor.ui

import androidx.fragment.app.FragmentActivity
import app.editor.SubtitleType
import com.syvavan.clip.module.databinding.ActVideoeditingBinding
import com.syvavan.libcore.base.BaseUI

class SubtitleTextUI(
    binding: ActVideoeditingBinding,
    activity: FragmentActivity
) :
    BaseUI<ActVideoeditingBinding>(binding) {
    init {
        val type = SubtitleType.SUBTITLE_TEXT
    }
    override fun initView() {
    }

    override fun initEvent() {
    }
}
