/*
 * A subtitle removal screen built on the V2 video editor. initData takes the video and text extras
 * from the launching intent, stores the token, and hands the same values to a
 * SubtitleRemoveFragment through its arguments. initView renames the title and top button and
 * registers a BlurOverlayUI on the drawing overlay and video view with the editor's UI control.
 * Closing goes through a confirmation prompt.
 */
package com.syvavan.clip.module.ui.subtitleremoval

import app.blur.BlurOverlayUI
import app.blur.SubtitleRemoveFragment

import android.os.Bundle

import androidx.fragment.app.Fragment

import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV

class SubtitleRemovalActivity: VideoEditingActivityV2() {

    private val logTag = "SubtitleRemovalActivity"

    override fun initData() {
        val videoData = intent.getParcelableExtra<VideoData>("videoData")
        val token = intent.getStringExtra("token")
        // The token is applied to NvModuleManager and also saved in the default MMKV store under
        // UserToken as a JSON-encoded string.
        token?.let {
            NvModuleManager.changeUserToken(it) // 保存授权key
            MMKV.defaultMMKV().encode("UserToken", Gson().toJson(it))
        }
        val uid = intent.getStringExtra("uid")
        val options = intent.getStringExtra("options")
        val voiceover = intent.getStringExtra("voiceover")
        val coverPath = intent.getStringExtra("thumbnailPath")
        LogUtil.i(logTag, "coverPath:" + intent.getStringExtra("thumbnailPath"))

        val fragment: Fragment = SubtitleRemoveFragment()
        val bundle = Bundle().apply {
            putString("uid", uid)
            putParcelable("videoData", videoData)
            putString("options", options)
            putString("thumbnailPath", coverPath)
            putString("voiceover", voiceover)
        }
        fragment.arguments = bundle
        showFragment(fragment)
    }

    override fun initView() {
        super.initView()
        viewBinding.tvTitle.text = "字幕消除"
        viewBinding.btnMainTop.text = "保存"
        viewBinding.btnMainTop.setBackgroundResource(ModuleResources.drawable.bg_button1)
        wipeOffCaptionUI = BlurOverlayUI(viewBinding.drawRect2, viewBinding.ivVideo, nvsSteamViewModel, this, viewModel)
        videoEditingUIControl.addUiControl(wipeOffCaptionUI)
    }

    /**
     * Every call to finish only shows the prompt; the activity closes through super.finish only
     * when the user confirms.
     */
    override fun finish() {
        val commonDialog = ReturnPromptDialog(this)
        commonDialog.updateTexts("返回页面", "退出当前界面将不会为您保存草稿？", "退出")
        commonDialog.onConfirmClickListener = {
            super.finish()
        }
        commonDialog.show()
    }
}
