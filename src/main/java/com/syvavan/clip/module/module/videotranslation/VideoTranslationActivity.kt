/*
 * Runs the video-translation editor. initData stores the passed token and asks
 * VideoTranslationViewModel to build a draft from the task id, video, audio and translated-content
 * URL, and onViewReady watches that draft's live data. When the draft arrives, a timeline is
 * created at its ratio, the draft is loaded, and the EditingMenuFragment gets its subtitles,
 * images and title. Finishing goes through a save prompt, and the screen closes only after the
 * save succeeds. A cover path returned by another activity is forwarded to the fragment.
 */
package com.syvavan.clip.module.module.videotranslation

import app.shortvideo.coroutines.FunctionObserver

import R.ToastUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import androidx.lifecycle.ViewModelProvider
import app.editing.EditingMenuFragment
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.cynevel.basekotlinui.livedata.StateData
import com.tencent.mmkv.MMKV
import java.io.File

class VideoTranslationActivity : VideoEditingActivityV2() {

    lateinit var videoTranslationViewModel:VideoTranslationViewModel
    lateinit var data: ChannelInfo

    /**
     * Held as a field so that initView shows the same instance that the draft and cover handlers
     * later update.
     */
    private val translationFragment = EditingMenuFragment()

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate so the lateinit field is already set if base-class setup
        // reaches initData or onViewReady.
        videoTranslationViewModel = ViewModelProvider(this).get<VideoTranslationViewModel>(
            VideoTranslationViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    private fun saveAndFinish() {
        val loadingDialog =  LoadingDialog(this)
        loadingDialog.show()
        // Each save returns a new live data, so this observer sees only the states of this save.
        videoTranslationViewModel.saveVideoData().observe(this, FunctionObserver {
            handleSaveState(loadingDialog, it)
        })
    }

    private fun handleSaveState(loadingDialog: LoadingDialog, it: StateData<*>) {
        if (it.isLoading) {
            loadingDialog.setText("保存中...")
        } else if (it.isSuccess) {
            loadingDialog.dismiss()
            ToastUtil.showToast("保存成功")
            // super.finish bypasses this class's finish override, so no second prompt appears
            // after a successful save.
            super.finish()
        } else if (it.isError) {
            loadingDialog.dismiss()
            ToastUtil.showToast(it.error)
        }
    }

    override fun initData() {
        // The channel info extra is required, because a missing extra makes this cast fail with an
        // exception.
        data = intent.getParcelableExtra<Parcelable>("channel_info_key") as ChannelInfo
        videoTranslationViewModel.channelInfo = data
        val token = data.token
        NvModuleManager.changeUserToken(token)
        MMKV.defaultMMKV().encode("UserToken", Gson().toJson(token))
        val videoPath = intent.getStringExtra("videoPath")
        val audioPath = intent.getStringExtra("audioPath")
        val translatedContentUrl = intent.getStringExtra("translatedContentUrl")
        videoTranslationViewModel.createVideo(data.taskId,videoPath,audioPath,translatedContentUrl)
    }

    override fun onViewReady() {
        // One dialog serves every state update: loading shows it, and success or error dismisses
        // the same instance.
        val loadingDialog =  LoadingDialog(this)
        videoTranslationViewModel.videoLiveData.observe(this, FunctionObserver {
            handleVideoDataState(loadingDialog,it)
        })
    }

    private fun handleVideoDataState(
        loadingDialog: LoadingDialog,
        it: StateData<*>
    ) {
        if (it.isLoading) {
            loadingDialog.show()
            it.loadingText?.let { msg-> loadingDialog.setText(msg) }
        }
        if (it.isSuccess) {
            loadingDialog.dismiss()
            // A success without a CartoonDraft ends here and leaves the timeline untouched.
            val cartoonDraft = it.data as CartoonDraft? ?: return
            // The timeline is created at the draft's ratio before the draft is loaded into it.
            createTimeline(cartoonDraft.ratioWidth, cartoonDraft.ratioHeight)
            loadCartoonDraft(cartoonDraft)
            val imgList = cartoonDraft.imgList
            // With no image list the draft is still loaded, but the fragment is not updated.
            if (imgList != null) {
                translationFragment.updateTimelines(
                    cartoonDraft.srtList,
                    cartoonDraft.during,
                    imgList,
                    cartoonDraft.title
                )
                // Read after loadCartoonDraft, so the adapter gets the engine resolution for this draft.
                translationFragment.imgAdapter?.rateWidth = NvsSteamManager.getInstance().resolutionWidth
                translationFragment.imgAdapter?.rateHeight = NvsSteamManager.getInstance().resolutionHeight
                // The image list is recorded as a history entry in the fragment's view model, if
                // one is present.
                translationFragment.viewModel?.addHistory(imageList = imgList)
            }
        } else if (it.isError) {
            loadingDialog.dismiss()
            ToastUtil.showToast("视频数据创建失败: ${it.error}")
        }
    }

    override fun initView() {
        super.initView()
        showFragment(translationFragment)
    }

    override fun finish() {
        ReturnPromptDialog(this).apply {
            updateTexts("返回页面", "是否保存视频编辑内容到草稿？", "保存")
            // Confirming starts the save, and the screen closes only when handleSaveState sees
            // success.
            onConfirmClickListener = { saveAndFinish() }
            show()
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only the result for request code 123456 with RESULT_OK is handled. The path in the
        // "/app/path" extra must be non-empty and point to an existing file, or else the cover is
        // left as it is.
        if (requestCode == 123456 && resultCode == Activity.RESULT_OK) {
            try {
                val path:String? = data?.getStringExtra("/app/path")
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    return
                }
                translationFragment.updateCover(path)
            } catch (e:Exception) {
                e.printStackTrace()
            }
        }
    }
}
