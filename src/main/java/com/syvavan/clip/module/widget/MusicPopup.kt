/*
 * Shows the music options in a bottom popup built from popup_music. Only the close button and the
 * background-music option are wired here, so 0 is the only index this code passes on.
 */
package com.syvavan.clip.module.widget

import android.content.Context
import android.view.View
import com.syvavan.clip.module.R
import com.lxj.xpopup.core.BottomPopupView

/**
 * 音乐选项弹窗: a tap on an option hands its index to onSelect (0 = background music). The popup
 * stays open; the callers dismiss it.
 */
class MusicPopup(context: Context, private val onSelect: (Int) -> Unit) : BottomPopupView(context) {

    override fun getImplLayoutId(): Int = R.layout.popup_music

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.img_dialog_close).setOnClickListener { dismiss() }
        findViewById<View>(R.id.music_option_bgm).setOnClickListener { onSelect(0) }
    }
}
