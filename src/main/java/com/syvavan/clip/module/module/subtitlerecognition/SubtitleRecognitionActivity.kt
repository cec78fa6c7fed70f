/*
 * Sets up the subtitle-recognition editing screen on top of the shared video editor. It reads the
 * launch extras, saves any passed token, and hands the video data and the remaining extras to an
 * EliminationFragment that it shows. initView then adds a BlurOverlayUI to the editor's UI
 * controls, and cover updates are passed on to the fragment. Closing the screen always goes
 * through a confirm dialog first.
 */
package com.syvavan.clip.module.module.subtitlerecognition

import android.os.Bundle
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import app.blur.BlurOverlayUI
import elimination.EliminationFragment

class SubtitleRecognitionActivity : VideoEditingActivityV2() {

    /**
     * Set in initData and read by updateCover, so a cover update that arrives before initData
     * throws because the lateinit field is still unset.
     */
    lateinit var subtitleRemoveFragment: EliminationFragment

    private val TAG = "SubtitleRemovalActivity"
    override fun initData() {
        val videoInfo = intent.getParcelableExtra<VideoData>("videoData")
        val stringExtra = intent.getStringExtra("token")
        if (stringExtra != null){
            NvModuleManager.changeUserToken(stringExtra)
            val mmkv = MMKV.defaultMMKV()
            // The token is saved as its Gson JSON form, which is a quoted string rather than the
            // raw text.
            mmkv.encode("UserToken", Gson().toJson(stringExtra))
        }
        val stringExtra1 = intent.getStringExtra("uid")
        val stringExtra2 = intent.getStringExtra("options")
        val stringExtra3 = intent.getStringExtra("voiceover")
        var stringExtra4 = intent.getStringExtra("thumbnailPath")
        LogUtil.i(TAG,"coverPath:${intent.getStringExtra("thumbnailPath")}")
        // The fragment gets the extras unchanged as its arguments, and any extra that was missing
        // is stored as null.
        subtitleRemoveFragment = EliminationFragment().apply {
            val bundle = Bundle().apply {
                putString("uid", stringExtra1)
                putParcelable("videoData", videoInfo)
                putString("options", stringExtra2)
                putString("thumbnailPath", stringExtra4)
                putString("voiceover", stringExtra3)
            }
            arguments = bundle
        }
        showFragment(subtitleRemoveFragment)
    }

    override fun initView() {
        super.initView()
        viewBinding.tvTitle.text = "字幕识别"
        viewBinding.btnMainTop.text = "下一步"
        viewBinding.btnMainTop.setBackgroundResource(R.drawable.bg_button1)
        // The overlay is built after super.initView has run and is then registered with
        // videoEditingUIControl alongside the editor's other controls.
        wipeOffCaptionUI =
            BlurOverlayUI(viewBinding.drawRect2,this.viewBinding.ivVideo,nvsSteamViewModel,this,viewModel)
        videoEditingUIControl.addUiControl(wipeOffCaptionUI)
    }

    override fun finish() {
        ReturnPromptDialog(this).apply {
            updateTexts("返回页面", "退出当前界面将不会为您保存草稿？", "退出")
            // Only the confirm button calls the base finish, so any other way of dismissing the
            // dialog leaves the screen open.
            onConfirmClickListener = { super@SubtitleRecognitionActivity.finish() }
            show()
        }
    }

    override fun updateCover(coverPath: String) {
        super.updateCover(coverPath)
        subtitleRemoveFragment.updateCover(coverPath)
    }
}
