/*
 * Shows a full-size preview of one sticker, read from the intent extra "emoji" as a CardEmojiData
 * and loaded into the preview image with Glide. The back button only closes the screen. The
 * replace button returns result code 10002 with the same incoming intent, so the caller can read
 * the emoji back out of it.
 */
package com.syvavan.clip.module.module.emojitovideo

import android.view.LayoutInflater
import com.bumptech.glide.Glide
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.databinding.ActivityEmojiPreviewBinding

class EmojiPreviewActivity : BaseActivity<ActivityEmojiPreviewBinding>() {

    override fun createViewBinding(): ActivityEmojiPreviewBinding {
        return ActivityEmojiPreviewBinding.inflate(LayoutInflater.from(activity))
    }

    override fun initData() {
        val emojiData = intent.getParcelableExtra<CardEmojiData?>("emoji")
        Glide.with(this).load(emojiData?.url).into(viewBinding.ivStickerPreview)

    }

    override fun initListener() {
        viewBinding.ivBack.setOnClickListener { onBackClicked() }
        viewBinding.btnReplace.setOnClickListener { onReplaceClicked() }
    }

    override fun initView() {
    }

    fun onReplaceClicked() {
        this.setResult(10002, this.intent)
        this.finish()
    }

    fun onBackClicked() {
        this.finish()
    }
}
