/*
 * Runs the emoji-to-video editor on top of the VideoEditingActivityV2 screen. initData reads the
 * channel info, applies its user token and starts loading the task's CartoonDraft. onViewReady
 * then observes that load, builds the timeline and pushes clips, animations and subtitles into the
 * EmojiToVideoEditFragment. Leaving the screen always goes through a save prompt, and the real
 * finish happens only after the draft has been saved. A picked video coming back through
 * onActivityResult replaces the clip under the playhead.
 */
package com.syvavan.clip.module.module.emojitovideo

import android.content.Intent
import android.os.Bundle
import android.os.Parcelable
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.editor3.EmojiToVideoEditFragment
import app.editor3.EmojiToVideoHolder
import app.editor3.EmojiToVideoListener
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import R.ToastUtil
import java.lang.ref.WeakReference

class EmojiToVideoActivity : VideoEditingActivityV2() {

    /**
     * This is lateinit and is assigned in onCreate before super.onCreate, so later lifecycle
     * callbacks can read it; reading it unset throws.
     */
    lateinit var emojiToVideoViewModel: EmojiToVideoViewModel

    /**
     * It is created in initView, and the load handler and onActivityResult depend on it being set
     * by then.
     */
    var clipEditor: EmojiToVideoEditFragment? = null

    lateinit var data: ChannelInfo

    val logTag = "EmojiToVideoActivity"

    companion object {
        const val INITIAL_INDEX = 0
    }

    override fun initData() {
        // This throws if the extra is missing or is not a ChannelInfo.
        data = intent.getParcelableExtra<Parcelable>("channel_info_key") as ChannelInfo
        emojiToVideoViewModel.channelInfo = data

        // The token is applied to the module and also stored as JSON in the default MMKV under
        // "UserToken".
        NvModuleManager.changeUserToken(data.token)
        MMKV.defaultMMKV().encode("UserToken", Gson().toJson(data.token))

        emojiToVideoViewModel.loadEmojiToVideoData(WeakReference(this), data.taskId)
    }


    override fun initListener() {
        super.initListener()
        viewBinding.transformView.visibility = View.VISIBLE
        // The holder and the pip touch listener both keep this activity, so caption and touch
        // events on the transform view reach the emoji editor.
        captionUI.emojiHolder = EmojiToVideoHolder(this)
        viewBinding.transformView.setOnPipTouchListener(EmojiToVideoListener(this))
    }

    override fun onViewReady() {
        emojiToVideoViewModel.emojiLiveData.observe(
            this,
            createEmojiDataChangeHandler(LoadingDialog(this))
        )
    }

    override fun initView() {
        super.initView()
        viewBinding.tvTitle.text = "视频剪辑"
        viewBinding.btnMainTop.text = "导出"

        clipEditor = EmojiToVideoEditFragment()
        showFragment(clipEditor!!)
    }

    /**
     * The first loading state only shows the dialog, and later loading states update its text and
     * progress. A success with null data, or with a null or empty imgList, returns without
     * touching the editor, because isEmpty() != false is true for null as well as for an empty
     * list.
     */
    private fun createEmojiDataChangeHandler(loadingDialog: LoadingDialog): (StateData<CartoonDraft>) -> Unit =
        handler@{ state ->
            when {
                state.isLoading -> {
                    if (!loadingDialog.isShow) loadingDialog.show()
                    else {
                        loadingDialog.setText("资源下载中...")
                        loadingDialog.setProgress(state.loadingText ?: "")
                    }
                }

                state.isSuccess -> {
                    loadingDialog.dismiss()
                    val cartoonDraft = state.data as CartoonDraft? ?: return@handler
                    if (cartoonDraft.imgList?.isEmpty() != false) return@handler

                    // The order matters here: the timeline must exist before the draft is loaded
                    // into it, and clip animations are applied per index afterwards.
                    emojiToVideoViewModel.cartoonDraft = cartoonDraft
                    createTimeline(cartoonDraft.ratioWidth, cartoonDraft.ratioHeight)
                    loadCartoonDraft(cartoonDraft)
                    hasEditingData = false
                    updateAnimationClips(cartoonDraft.imgList)

                    LogUtil.i(logTag, "ShortEliminationFragment coverPath：${cartoonDraft.coverPath}")

                    clipEditor!!.imgAdapter?.coverPath = cartoonDraft.coverPath
                    clipEditor!!.updateTimelines(
                        cartoonDraft.srtList,
                        cartoonDraft.during,
                        cartoonDraft.imgList!!,
                        cartoonDraft.title
                    )
                }

                state.isError -> {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(state.error)
                }
            }
        }

    /**
     * Each clip's index in imgList is used as its stream clip index. A clip with no animation gets
     * a scale of 0.5 on both axes, and the other parameters keep their defaults.
     */
    fun updateAnimationClips(imgList: List<CartoonImgClip>?) {
        imgList?.forEachIndexed { index, clip ->
            val animation = clip.animation
            if (animation != null) {
                NvsSteamManager.getInstance().updateAnimalClip(index, animation.transX, animation.transY, animation.scaleX, animation.scaleY, animation.rotation)
            } else {
                NvsSteamManager.getInstance().updateAnimalClip(index, scaleX = 0.5, scaleY = 0.5)
            }
        }
    }

    override fun updateCover(coverPath: String) {
        super.updateCover(coverPath)
        clipEditor?.updateCover(coverPath)
    }

    /**
     * Every finish goes through this prompt, so back navigation cannot close the screen directly.
     * Only the confirm button saves and then calls super.finish in onSaveStateChanged.
     */
    override fun finish() {
        val promptDialog = ReturnPromptDialog(this)
        promptDialog.updateTexts("返回页面", "是否保存视频编辑内容到草稿？", "保存")
        promptDialog.onConfirmClickListener = { saveEmojiVideo() }
        promptDialog.show()
    }

    private fun saveEmojiVideo() {
        val dialog = LoadingDialog(this)
        dialog.show()
        // A fresh LiveData is returned for each save, so observing it here sees only this save's
        // states.
        emojiToVideoViewModel.saveEmojiToVideoData().observe(this) { state -> onSaveStateChanged(dialog, state) }
    }

    private fun onSaveStateChanged(dialog: LoadingDialog, state: StateData<Boolean>) {
        when {
            state.isLoading -> dialog.setText("保存中...")
            // Only a successful save really closes the activity; an error leaves the user on the
            // screen with a toast.
            state.isSuccess -> {
                dialog.dismiss()
                ToastUtil.showToast("保存成功")
                super.finish()
            }

            state.isError -> {
                dialog.dismiss()
                ToastUtil.showToast(state.error)
            }
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Results are ignored unless the code is 1002 and an intent is present.
        if (resultCode != 1002 || data == null) return

        try {
            val videoData = data.getParcelableExtra<VideoData?>("videoData")
            if (videoData != null) {
                clipEditor?.imgAdapter?.let { adapter ->
                    adapter.selectClipAtPlayhead()
                    // The clip list and the stream index are one below the adapter's
                    // selectedIndex. For example, a selectedIndex of 3 updates clipList[2] and
                    // stream clip 2.
                    val selectedIndex = adapter.selectedIndex - 1
                    val clip = adapter.clipList[selectedIndex]
                    clip?.type = 1
                    clip?.path = videoData.path
                    // The clip stores the trim times multiplied by 1000, so trimIn 2 becomes 2000,
                    // while updateVideo receives the raw values.
                    clip?.trimIn = videoData.trimIn * 1000
                    clip?.trimOut = videoData.trimOut * 1000
                    NvsSteamManager.getInstance().updateVideo(selectedIndex, videoData.path, videoData.trimIn, videoData.trimOut)
                    adapter.notifyItemChanged(selectedIndex)
                }
            }
        } catch (e: Exception) {
            // Any failure, such as an out-of-range index, is printed and swallowed, so the editor
            // keeps its previous clip.
            e.printStackTrace()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The ViewModel is scoped to this activity, so it survives configuration changes.
        emojiToVideoViewModel = ViewModelProvider(this).get(EmojiToVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
        LogUtil.i(logTag, "EmojiToVideoActivity viewModel: ${viewModel}")
    }

}
