/*
 * Runs a short-video workflow of steps 0 to 3 on top of the video editing screen, showing one
 * fragment per step. initView picks the starting step from the "step" extra, or from a value saved
 * with SPUtils under the task id when one is present. initData then calls selectInitialFragment,
 * which shows that step's fragment, sets up the top button and saves the step under the task id.
 * restartEditing moves from step 0 or 1 to step 2 and from step 2 to step 3. finish calls
 * restartEditing instead of closing while pendingSave is set.
 */
package com.syvavan.clip.module.module.shortvideo

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import app.clip.immediate.ImmediateVideoFragment
import app.clip.immediate.RoleFragment
import app.clip.immediate.RoleFragment2
import app.clip.immediate.ShortVideoEliminationFragment
import app.shortvideo.coroutines.ClearDataDialogListener
import app.transition.MultiClickHelper
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.secondreation.SecondVideoExportActivity
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SPUtils
import com.tencent.mmkv.MMKV

class ShortVideoActivity : VideoEditingActivityV2() {
    /**
     * Set only when step 3 is shown; updateCover uses it to pass new covers to the export
     * fragment.
     */
    private var exportFragment: ShortVideoEliminationFragment? = null
    /**
     * Set only when step 2 is shown; the top button uses it to start or set up dubbing.
     */
    private var voiceoverFragment: ImmediateVideoFragment? = null
    /**
     * When true, the next finish() advances to the following step instead of closing; finish and
     * restartEditing clear it.
     */
    var pendingSave = false
    var step = 0
    var currentTaskId: String? = null
    private val tag3 = "ShortVideoActivity"
    lateinit var shortVideoViewModel: ShortVideoViewModel
    override fun onViewReady() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        // Created before super.onCreate, so it is already set if anything the superclass runs
        // during onCreate reads it.
        shortVideoViewModel = ViewModelProvider(this)[ShortVideoViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    /**
     * For steps 1 to 3 a non-null taskId takes precedence over the intent's "taskId". Step 0 reads
     * no task id and only uses the argument when saving the step. keepCurrentStep true skips
     * saving the step, and at step 2 it is passed to the fragment as "isPreStep".
     */
    fun selectInitialFragment(taskId: String?, keepCurrentStep: Boolean) {
        var resolvedTaskId = taskId
        when (step) {
            0 -> {
                // Step 0 passes the launch extras (video, uid, options, cover path, voiceover)
                // unchanged to RoleFragment.
                val videoData = intent.getParcelableExtra<VideoData>("videoData")
                intent.getStringExtra("token")?.let {
                    NvModuleManager.changeUserToken(it)
                    // The token goes to NvModuleManager and is stored JSON-encoded under
                    // "UserToken" in the default MMKV. Steps 2 and 3 repeat this, so a token in
                    // the intent is applied at every step that can be entered directly.
                    MMKV.defaultMMKV().encode("UserToken", Gson().toJson(it))
                }
                val uid = intent.getStringExtra("uid")
                val options = intent.getStringExtra("options")
                val voiceover = intent.getStringExtra("voiceover")
                val coverPath = intent.getStringExtra("thumbnailPath")
                LogUtil.i(tag3, "coverPath:${intent.getStringExtra("thumbnailPath")}")
                val bundle = Bundle()
                bundle.putString("uid", uid)
                bundle.putParcelable("videoData", videoData)
                bundle.putString("options", options)
                bundle.putString("thumbnailPath", coverPath)
                bundle.putString("voiceover", voiceover)
                val fragment = RoleFragment()
                fragment.arguments = bundle
                showFragment(fragment)
                viewBinding?.btnMainTop?.visibility = View.GONE
            }
            1 -> {
                resolvedTaskId = resolvedTaskId ?: intent.getStringExtra("taskId")
                // Step 1 requires a task id from either the argument or the intent; if both are
                // null the !! throws.
                val fragmentTaskId = resolvedTaskId!!
                val bundle = Bundle()
                bundle.putString("taskId", fragmentTaskId)
                val fragment = RoleFragment2()
                fragment.arguments = bundle
                showFragment(fragment)
                viewBinding?.btnMainTop?.visibility = View.GONE
            }
            2 -> {
                viewBinding?.btnMainTop?.visibility = View.VISIBLE
                intent.getStringExtra("token")?.let {
                    NvModuleManager.changeUserToken(it)
                    MMKV.defaultMMKV().encode("UserToken", Gson().toJson(it))
                }
                resolvedTaskId = resolvedTaskId ?: intent.getStringExtra("taskId")
                val fragment = ImmediateVideoFragment()
                val bundle = Bundle()
                bundle.putString("taskId", resolvedTaskId)
                bundle.putBoolean("isPreStep", keepCurrentStep)
                fragment.arguments = bundle
                voiceoverFragment = fragment
                showFragment(fragment)
                // The label set here matches the action the button's click handler in initListener
                // runs for the same step.
                viewBinding?.btnMainTop?.text = "配音"
            }
            3 -> {
                intent.getStringExtra("token")?.let {
                    NvModuleManager.changeUserToken(it)
                    MMKV.defaultMMKV().encode("UserToken", Gson().toJson(it))
                }
                resolvedTaskId = resolvedTaskId ?: intent.getStringExtra("taskId")
                val fragment = ShortVideoEliminationFragment()
                val bundle = Bundle()
                bundle.putString("taskId", resolvedTaskId)
                fragment.arguments = bundle
                exportFragment = fragment
                showFragment(fragment)
                viewBinding?.btnMainTop?.visibility = View.VISIBLE
                viewBinding?.btnMainTop?.text = "导出"
            }
        }
        // The saved step is what initView resumes from on a later launch. For example,
        // restartEditing at step 2 saves 3 under the id, so a relaunch with a nonzero step and
        // that taskId opens step 3.
        if (!keepCurrentStep) {
            SPUtils.put(resolvedTaskId, step)
        }
        // finish() passes this to restartEditing when a save is pending.
        currentTaskId = resolvedTaskId
    }
    override fun initData() {
        if (intent != null) {
            selectInitialFragment(null, keepCurrentStep = false)
        }
    }

    override fun initListener() {
        super.initListener()
        // A multi-click on the root view opens a confirmation; ClearDataDialogListener handles the
        // clearing on confirm.
        MultiClickHelper.setOnMultiClickListener({
            ConfirmCancelDialog(this).apply {
                setContent("是否清除当前作品数据?")
                setOnDialogConfirmListener(ClearDataDialogListener(this@ShortVideoActivity))
            }.show()
        }, viewBinding.llRoot)
        viewBinding?.btnMainTop?.setOnClickListener {
            // Read once into a local, so the step-2 branch works on one stable reference.
            val voiceoverFragment = voiceoverFragment
            when (step) {
                2 -> voiceoverFragment?.let { fragment ->
                    val selected = fragment.selectedVoiceover
                    if (selected != null) {
                        fragment.reDub(selected)
                    } else {
                        fragment.showVoiceSettingDialog(true)
                    }
                }
                3 -> startActivity(Intent(this, SecondVideoExportActivity::class.java))
            }
        }
    }

    override fun initView() {
        super.initView()
        step = intent.getIntExtra("step", 0)
        viewBinding?.btnMainTop?.visibility = View.GONE
        // Step 0 never looks at a saved value, so it always starts at the role screen. A nonzero
        // step without a taskId is used as given. The cast expects the stored value to be an Int.
        if (step != 0) {
            intent.getStringExtra("taskId")?.let {
                step = SPUtils.get(it, step) as Int
            }
        }
        // Tapping the video area toggles playback on the shared NvsSteamManager.
        viewBinding?.flVideo?.setOnClickListener {
            LogUtil.i(tag3, "play")
            if (NvsSteamManager.instance.isPlaying) {
                NvsSteamManager.instance.pause()
            } else NvsSteamManager.instance.play()
        }
    }

    override fun finish() {
        // pendingSave is checked first, so a pending step change wins over the save prompt. A null
        // currentTaskId becomes an empty string, and selectInitialFragment then uses it in place
        // of the intent's taskId.
        if (pendingSave) {
            pendingSave = false
            restartEditing(currentTaskId.orEmpty())
        } else if (hasEditingData) {
            ReturnPromptDialog(this).apply {
                updateTexts("返回页面", "是否保存视频编辑内容到草稿？", "保存")
                // Only the confirm action closes the screen; dismissing the dialog leaves it open.
                onConfirmClickListener = { super.finish() }
            }.show()
        } else {
            super.finish()
        }
    }

    fun restartEditing(taskId: String) {
        pendingSave = false
        // Step 3 has no branch, so at that step the call only clears pendingSave.
        when (step) {
            0, 1 -> {
                step = 2
                selectInitialFragment(taskId, keepCurrentStep = false)
            }
            2 -> {
                step = 3
                selectInitialFragment(taskId, keepCurrentStep = false)
            }
        }
    }

    override fun updateCover(coverPath: String) {
        videoEditingViewModelV2.updateCover(coverPath)
        // The export fragment exists only after step 3 has been shown; at other steps only the
        // view model gets the new cover.
        if (step == 3) {
            exportFragment?.updateCover(coverPath)
        }
    }

}
