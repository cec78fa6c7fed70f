/*
 * Drives a multi-step hot-montage flow on top of the shared video editing screen, choosing the
 * content from the "step" intent extra. Steps 0 and 1 show a HotMontageFragment built from the
 * task id, the JSON list of video paths and the video content. Step 2 shows an EliminationFragment
 * for the task. The top button follows the same step: it asks the edit fragment to save plots, or
 * it opens the export activity. finish is intercepted to show a prompt when there is editing data.
 */
package com.syvavan.clip.module.module.hotmontage

import android.content.Intent
import android.os.Bundle
import android.view.View
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.databinding.ActivityBaseVideoEditingV2Binding
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.Gson
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import app.elimination2.EliminationFragment
import app.elimination2.HotMontageFragment

class HotMontageActivity : VideoEditingActivityV2() {

    /**
     * Values other than 0, 1 or 2 show no fragment, and the top button then does nothing.
     */
    var step: Int = 0
    var taskId: String? = null

    var editFragment: HotMontageFragment? = null
    var exportFragment: EliminationFragment? = null

    override fun initListener() {
        super.initListener()

        viewBinding.btnMainTop.setOnClickListener { onMainTopButtonClick(it) }
    }

    /**
     * In step 2 the export activity is started with no extras.
     */
    private fun onMainTopButtonClick(it: View) {
        when (step) {
            0, 1 -> {
                editFragment?.savePlots()
            }
            2 -> {
                startActivity(Intent(this, SecondVideoExportActivity::class.java))
            }
        }
    }

    /**
     * Overrides without calling super.initData. The step has to be read before setupFragment,
     * which branches on it.
     */
    override fun initData() {
        step = intent.getIntExtra("step", 0)
        setupFragment()
    }

    override fun finish() {
        // Offer to save the edit to drafts before leaving
        if (hasEditingData) {
            val returnPromptDialog = ReturnPromptDialog(this)
            if (step == 1) {
                returnPromptDialog.updateTexts(
                    "返回页面",
                    "是否保存视频编辑内容到草稿？", "保存"
                )
            } else {
                returnPromptDialog.updateTexts(
                    "返回页面",
                    "是否保存视频编辑内容到草稿？", "保存"
                )
            }
            // The lambda's super.finish() calls the base class directly, so confirming skips this
            // override's prompt check instead of showing the prompt again.
            returnPromptDialog.onConfirmClickListener = { super.finish() }
            returnPromptDialog.show()
        } else {
            super.finish()
        }
    }
    
    fun setupFragment() {
        // A null token leaves the current user token unchanged. Gson serializes the string, so the
        // value stored in MMKV is a JSON string literal, quotes included.
        intent.getStringExtra("token").apply {
            if (this != null) {
                NvModuleManager.changeUserToken(this)
                MMKV.defaultMMKV().encode("UserToken", Gson().toJson(this))
            }
        }
        when (step) {
            0, 1 -> {
                // Defaults to an empty string, so in steps 0 and 1 the bundle always gets a
                // "taskId" entry.
                taskId = intent.getStringExtra("taskId") ?: ""
                val videoList = intent.getStringExtra("videoList")
                val videoContent = intent.getStringExtra("videoContent")
                // videoList is expected to be a JSON array of strings. If it parses to null, the
                // "paths" key is left out of the bundle.
                val list: List<String>? = GsonUtil.fromJson(
                    videoList, TypeToken.getParameterized(
                        MutableList::class.java, String::class.java
                    ).getType()
                )
                val thumbnailPath = ""
                val hotMontageFragment = HotMontageFragment()
                val bundle = Bundle()
                taskId?.let { bundle.putString("taskId", it) }
                list?.let { bundle.putStringArrayList("paths", ArrayList(it)) }
                videoContent?.let { bundle.putString("videoContent", it) }
                bundle.putString("thumbnailPath", thumbnailPath)
                LogUtil.i(
                    "HotMontageFragment",
                    "newInstance taskId:$taskId paths:$list videoContent:$videoContent thumbnailPath:$thumbnailPath"
                )
                hotMontageFragment.arguments = bundle
                editFragment = hotMontageFragment
                showFragment(hotMontageFragment)
                viewBinding.btnMainTop.text =
                    "下一步"
            }
            2 -> {
                // Keeps a task id already held. Otherwise it reads the extra, which falls back to
                // an empty string.
                if (taskId.isNullOrEmpty()) {
                    taskId = intent.getStringExtra("taskId")?: ""
                }
                val eliminationFragment = EliminationFragment()
                val bundle = Bundle()
                taskId?.let { bundle.putString("taskId", it) }
                eliminationFragment.arguments = bundle
                exportFragment = eliminationFragment
                showFragment(eliminationFragment)
                viewBinding.btnMainTop.text =
                    "导出"
            }
        }
    }

    /**
     * The cover always goes to the view model, and it goes to the export fragment only in step 2.
     */
    override fun updateCover(coverPath: String) {
        viewModel.updateCover(coverPath)
        if (step == 2) {
            exportFragment?.updateCover(coverPath)
        }
    }
}
