/*
 * Runs a three-step video re-creation screen (narration script, dubbing, export) by swapping one
 * of three fragments into a container, chosen by currentTab where tabs 2, 3 and 4 map to list
 * indexes 0, 1 and 2. The intent extra "type" picks the entry path: 0 starts the narration tab and
 * builds narration data once storage permission is granted, while 1 loads an existing task by id
 * and shows a loading dialog driven by the view model's LiveData. Playback and preview go through
 * the NvsSteamManager singleton, whose timeline is created once in setupTimeline, kept in
 * TimelineHandles, and released in onDestroy. The fragments list is filled in initView, so it must
 * run before setupCurrentTab or the top-button handler index into it.
 */
package com.syvavan.clip.module.ui.secondreation

import app.shortvideo.coroutines.FunctionObserver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.os.Message
import android.view.View
import android.view.WindowManager
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.audio.BlurPanelCallback
import app.audio.BottomMenuHolder
import app.audio.LoadingStateObserver
import app.audio.SaveConfirmListener
import app.audio.TimelinePrepareListener
import app.caption.BlurController
import app.caption.CaptionEditor
import app.caption.CaptionGestureHandler
import app.caption.HistoryCaptionEditor
import app.editor.ui.UiControlDispatcher
import app.editor.ui.VideoBlurController
import app.elimination.DubFragment
import app.elimination.EliminationFragment
import app.elimination.NarrateFragment
import app.filetransfer.PermissionHelper
import app.lifecycle.BlurSettingController
import app.model2.TimelineHandles
import app.playback.PlaybackControls
import app.transition.MultiClickHelper
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.httpbean.ChannelInfo
import com.syvavan.clip.module.databinding.ActivityVideoSecondRationBinding
import com.syvavan.clip.module.databinding.ItemTitleModificationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.ConfirmCancelDialog
import com.syvavan.clip.module.ui.dialog.ReturnPromptDialog
import com.syvavan.clip.module.ui.secondreation.fragment.LoadingTaskDialog
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.manager.message.MessageManager
import com.google.gson.Gson
import com.meicam.sdk.NvsStreamingContext
import com.cynevel.lib.Global
import com.cynevel.lib.utils.Bar2Utils
import com.cynevel.lib.utils.LogUtil
import com.tencent.mmkv.MMKV
import java.io.File
import R.ToastUtil

class VideoSecondRationActivity :
    BaseActivity<ActivityVideoSecondRationBinding>() {

    lateinit var viewModel: VideoSecondRationViewModel
    lateinit var nvsSteamViewModel: NvsSteamSecondRationViewModel

    private lateinit var playerFunction: PlaybackControls

    lateinit var bottomMenuHolder: BottomMenuHolder
    private lateinit var videoEditingUIControl: UiControlDispatcher

    /**
     * Set to true on entering tab 2 or 3 and cleared just before a loading dialog's back action
     * finishes the screen; finish() reads it to decide whether to show a return prompt first.
     */
    var hasUnsavedChanges = false  // 是否已修改但未保存

    lateinit var captionUI: CaptionEditor
    lateinit var wipeOffCaptionUI: BlurController

    lateinit var videoPlayUI: VideoBlurController

    private lateinit var itemTitleModificationBinding: ItemTitleModificationBinding
    lateinit var blurSettingUI: BlurSettingController

    private var dialogObserver: LoadingStateObserver? = null

    /**
     * Playback position captured in onPause and replayed in onRestart, so returning to the screen
     * resumes where it left off.
     */
    private var savedTimestamp: Long = 0

    val tag9 = "VideoSecondRationActivity"

    /**
     * Fallback timeline size used by setupTimeline when it is called without both dimensions; a
     * passed size overwrites these values for later calls.
     */
    private var videoWidth = 1440
    private var videoHeight = 1080

    //默认进行口播文案页面
    var currentTab = 2
    /**
     * Index is currentTab - 2: NarrateFragment at 0, DubFragment at 1, EliminationFragment at 2,
     * in the order initView adds them.
     */
    val fragments = ArrayList<Fragment>()


    override fun createViewBinding(): ActivityVideoSecondRationBinding {
        return ActivityVideoSecondRationBinding.inflate(layoutInflater)
    }

    override fun initData() {
        viewBinding.btnMainTop.visibility = View.VISIBLE
        // Only 0 (new narration) and 1 (existing task) are handled; any other value leaves the
        // screen without a tab or a load.
        val typ = intent.getIntExtra("type", 0)
        when (typ) {
            0 -> {
                currentTab = 2
                setupCurrentTab()
            }

            1 -> {//已有任务，加载作品信息
                // If either taskId or token is missing, the method returns without setting ids or
                // loading anything.
                val id = intent.getStringExtra("taskId") ?: return
                val channelInfo = intent.getStringExtra("token") ?: return
                viewModel.taskId = id
                nvsSteamViewModel.taskId = id
                // The token extra becomes ChannelInfo's first argument, paired with the same task
                // id given to both view models.
                nvsSteamViewModel.channelInfo = ChannelInfo(channelInfo, id)
                viewModel.loadWorkInfo(id)
            }
        }
    }

    override fun initListener() {
        //返回关闭页面
        viewBinding.ivBack.setOnClickListener { finish() }
        videoPlayUI.listener = BlurPanelCallback(this)

        //主按钮事件
        viewBinding.btnMainTop.setOnClickListener {

            // Only tabs 3 and 4 react; tab 2 hides this button in setupCurrentTab.
            when (currentTab) {
                3 -> {//二创配音

                    //点击按钮，停止界面预览
                    NvsSteamManager.getInstance().pause()

                    //请求创建TTS
                    val loadingDialog = LoadingTaskDialog(this)
                    // Back from the dialog clears hasUnsavedChanges so finish() skips the return
                    // prompt, and sends message 1004 through MessageManager before closing.
                    loadingDialog.onBackListener = {
                        loadingDialog.dismiss()
                        hasUnsavedChanges = false
                        MessageManager.getInstance()
                            .sendMessage(Message.obtain().apply {
                                this.what = 1004
                            })
                        LogUtil.i(tag9, "发送刷新列表消息")
                        finish()
                    }
                    // The back button stays hidden until the first non-empty progress text arrives
                    // in the loading branch.
                    loadingDialog.setShowBackButton(false)
                    loadingDialog.setText("配音中...")
                    loadingDialog.show()

                    // The cast relies on index 1 holding the DubFragment added in initView.
                    val createParams = (fragments[1] as DubFragment).currentTaskId
                    viewModel.createTTS(createParams)
                        .observe(this, FunctionObserver { state ->
                            when {
                                // A dismissed dialog is shown again on each loading update, so
                                // progress stays visible until success or error.
                                state.isLoading -> {
                                    if (!loadingDialog.isShow())
                                        loadingDialog.show()
                                    //更新进度
                                    val progress = state.loadingText
                                    if (!progress.isNullOrEmpty()) {
                                        loadingDialog.setShowBackButton(true)
                                        loadingDialog.setText(progress)
                                    }
                                }

                                // On success the activity's own intent is rewritten to type 1 with
                                // the returned media id, then initData and onViewReady run again,
                                // turning this screen into the existing-task flow without
                                // restarting it; initData still needs the original "token" extra,
                                // or it returns early.
                                state.isSuccess -> {
                                    loadingDialog.dismiss()
                                    val mediaId = state.data as String
                                    //跳转到编辑
                                    intent.putExtra("type", 1)
                                    intent.putExtra("taskId", mediaId)
                                    initData()
                                    onViewReady()
                                }

                                state.isError -> {
                                    loadingDialog.dismiss()
                                    ToastUtil.showToast(state.error)
                                }
                            }
                        })
                }

                4 -> {//导出合成
                    startActivity(
                        Intent(
                            this,
                            SecondVideoExportActivity::class.java
                        )
                    )
                }
            }
        }

        //播放事件
        viewBinding.imageViewPlay.setOnClickListener {
            LogUtil.i(tag9, "play")
            // Toggles between play and pause depending on the singleton's current playing state.
            if (NvsSteamManager.getInstance().isPlaying) {
                NvsSteamManager.getInstance().pause()
            } else {
                NvsSteamManager.getInstance().play()
            }
        }

        //监听初始化
        NvsSteamManager.getInstance().addOnNvsSteamStateListener(
            TimelinePrepareListener(this)
        )

        //文案点击事件
        captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))
        //消除字幕tab切换
        wipeOffCaptionUI.callback = {
            if (it == wipeOffCaptionUI.drawRectIndex) {
                // When the wipe-off controller reports its own drawRectIndex, the caption gesture
                // handler is attached to the shared drawRect again, since all three controllers
                // draw on the same view.
                captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))
            }
        }
        //模糊设置
        videoPlayUI.callback = { type ->
            if (type == videoPlayUI.drawRectIndex) {
                captionUI.drawRect.setOnTouchListener(CaptionGestureHandler(captionUI))
            }
        }

        // Multiple clicks on the root layout open a confirmation to re-download the work data; the
        // confirm action is handled by SaveConfirmListener.
        MultiClickHelper.setOnMultiClickListener({
            //重新下载数据
            val ygDialog = ConfirmCancelDialog(this)
            ygDialog.setContent("是否重新下载作品数据?")
            ygDialog.setOnDialogConfirmListener(SaveConfirmListener(this))
            ygDialog.show()
        }, viewBinding.llRoot)
    }

    override fun initView() {
        itemTitleModificationBinding = viewBinding.titleModification

        // Insertion order fixes the indexes that setupCurrentTab, the top button and
        // onActivityResult use.
        fragments.add(NarrateFragment())
        fragments.add(DubFragment())
        fragments.add(EliminationFragment())


        //绑定播放事件
        playerFunction = PlaybackControls(
            viewBinding.imageViewPlay,
            viewBinding.sbStrength, null, null, this
        )

        //编辑按钮点击
        bottomMenuHolder = BottomMenuHolder(this, viewBinding)

        // viewStub1: 只在第一次使用时加载
        blurSettingUI = BlurSettingController(viewBinding.viewStubBlur, this)


        // All three controllers below receive the same drawRect and ivVideo views plus both view
        // models.
        captionUI = CaptionEditor(
            viewBinding.drawRect, viewBinding.drawRectContainer, viewBinding.ivVideo,
            nvsSteamViewModel, viewModel, bottomMenuHolder, this, itemTitleModificationBinding
        )
        videoPlayUI = HistoryCaptionEditor(
            viewBinding.drawRect, viewBinding.ivVideo, nvsSteamViewModel,
            this, viewModel
        )
        wipeOffCaptionUI = BlurController(
            viewBinding.drawRect, viewBinding.ivVideo, nvsSteamViewModel,
            this, viewModel
        )
        // videoPlayUI is passed to the dispatcher at construction; caption and wipe-off
        // controllers are added afterwards.
        videoEditingUIControl = UiControlDispatcher(viewBinding.drawRectContainer, videoPlayUI)
        videoEditingUIControl.addUiControl(captionUI)
        videoEditingUIControl.addUiControl(wipeOffCaptionUI)
    }

    override fun onViewReady() {
        //弹窗
        if (intent.getIntExtra("type", 0) == 1) {
            val loadingDialog = LoadingTaskDialog(this)
            loadingDialog.onBackListener = {
                loadingDialog.dismiss()
                hasUnsavedChanges = false
                MessageManager.getInstance()
                    .sendMessage(Message.obtain().apply {
                        this.what = 1004
                    })
                LogUtil.i(tag9, "发送刷新列表消息")
                finish()
            }
            // Passed to LoadingStateObserver so it can show the dialog when it needs to.
            val runn = Runnable { loadingDialog.show() }
            // The observer is built once, together with its dialog, and reused when onViewReady
            // runs again after a TTS success.
            dialogObserver ?: let {
                dialogObserver = LoadingStateObserver(loadingDialog, runn, this)
            }
            // Removing before observing keeps a single registration of the observer when this
            // method is called a second time.
            viewModel.plotExplanationListLiveData.removeObserver(dialogObserver!!)
            viewModel.plotExplanationListLiveData.observe(this, dialogObserver!!)
        }
    }


    fun setupCurrentTab() {
        when (currentTab) {
            2 -> {//口播文案
                // Tabs 2 and 3 show the playback controls; tab 4 hides them individually below.
                playerFunction.showControls()
                viewBinding.btnMainTop.visibility = View.GONE

                val fragment = fragments[0]
                // Entering the narration tab marks the screen as modified, so leaving it always
                // prompts unless a dialog's back action cleared the flag.
                hasUnsavedChanges = true
                // Intent extras forwarded to createNarrateData; absent extras are stored as null
                // strings.
                val data = Bundle().apply {
                    putString("videoPath", intent.getStringExtra("videoPath"))
                    putString("uid", intent.getStringExtra("uid"))
                    putString("options", intent.getStringExtra("options"))
                    putString("voiceover", intent.getStringExtra("voiceover"))
                    putString("videoContent", intent.getStringExtra("videoContent"))
                    putString("thumbnailPath", intent.getStringExtra("thumbnailPath"))
                }

                // 请求存储权限
                PermissionHelper.requestMediaPermissions(this) { isGranted ->
                    if (isGranted) {
                        viewModel.createNarrateData(data)
                    } else {
                        ToastUtil.showToast("请开启存储权限")
                    }
                }
            }

            3 -> {//配音
                //显示播放暂停按钮
                playerFunction.showControls()
                viewBinding.btnMainTop.text = "配音"

                hasUnsavedChanges = true
                val fragment = fragments[1]
                // The dub fragment receives the task id through its arguments before it is
                // attached by the replace below.
                fragment.arguments = Bundle().apply {
                    putString("taskId", intent.getStringExtra("taskId"))
                }
                Bar2Utils.setStatusBarLightMode(this, false)
            }

            4 -> {//导出合成
                viewBinding.llRoot.setBackgroundResource(R.color.color_0A0C0E)
                viewBinding.ivBack.setImageResource(R.mipmap.icon_back)

                //不显示播放暂停按钮
                playerFunction.controlsRoot?.visibility = View.GONE
                playerFunction.seekBar?.visibility = View.GONE
                playerFunction.currentTimeText?.visibility = View.GONE
                playerFunction.totalTimeText?.visibility = View.GONE
                Bar2Utils.setStatusBarLightMode(this, false)
                viewBinding.btnMainTop.text = "导出"
            }
        }
        // Expects currentTab in 2..4; for example tab 4 gives index 2, the EliminationFragment.
        val fragment = fragments[currentTab - 2]
        // replace removes whatever fragment the container held before, so only one tab's fragment
        // is attached at a time.
        supportFragmentManager.beginTransaction()
            .replace(
                R.id.flFragment, // Fragment容器ID
                fragment
            )
            .commit()
    }


    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Handles only request code 123456 with RESULT_OK; a null intent, empty path or missing
        // file ends without changes.
        if (requestCode == 123456 && resultCode == Activity.RESULT_OK) {
            try {

                val cover = data?.getStringExtra("/app/path")
                if (cover.isNullOrEmpty() || !File(cover).exists()) {
                    return
                }

                (fragments[2] as EliminationFragment).updateCover(cover)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
    }

    /**
     * Token handling and view model creation happen before super.onCreate, so both view models
     * exist before base setup begins.
     */
    override fun onCreate(savedInstanceState: Bundle?) {

        // 保存token到单例，客户端请求后台接口时，需要保存到单例类中使用
        intent.getStringExtra("token")?.let {
            NvModuleManager.changeUserToken(it)
            //保存token信息
            val gson = Gson()
            // Gson serialises the token string as a JSON string literal, so the stored value is
            // quoted and escaped rather than the raw token.
            MMKV.defaultMMKV().encode("UserToken", gson.toJson(it))
        }

        viewModel = ViewModelProvider(this)[VideoSecondRationViewModel::class.java]
        // Scoped to the AppCompatActivity from the base class's activity property, unlike
        // viewModel, which is scoped to this.
        nvsSteamViewModel =
            ViewModelProvider(activity as AppCompatActivity)[NvsSteamSecondRationViewModel::class.java]
        //保持屏幕常亮
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        super.onCreate(savedInstanceState)
    }

    /**
     * Teardown order: detach the play listener, remove the timeline from the streaming context and
     * clear its handle, destroy the manager, then save work info locally and cancel the view
     * model.
     */
    override fun onDestroy() {
        super.onDestroy()
        // 释放时间线
        NvsSteamManager.getInstance().removeOnPlayListener(playerFunction.onPlayListener)
        TimelineHandles.timeline?.let {
            //删除时间线
            NvsStreamingContext.getInstance().removeTimeline(it)
            TimelineHandles.timeline = null
        }
        //释放工程
        NvsSteamManager.getInstance().destroy()
        viewModel.saveWorkInfoToLocal()
        viewModel.cancel()
    }

    override fun onPause() {
        super.onPause()
        // Read before the activity goes to the background so onRestart can seek back to it.
        savedTimestamp = NvsSteamManager.getInstance().getTimestamp()
    }

    override fun onRestart() {
        super.onRestart()
        //再次连接播放器
        NvsSteamManager.getInstance().connect(viewBinding.ivVideo)
        Global.getMainThreadHandler().postDelayed({
            //播放上次位置
            NvsSteamManager.getInstance()
                .preview(savedTimestamp, true)
        }, 100)

    }

    override fun onResume() {
        super.onResume()
        // Called on every resume, including the first one after onCreate.
        NvsSteamManager.stateInit()
    }

    // 创建时间线
    fun setupTimeline(withVideoWidth: Int?, withVideoHeight: Int?) {
        // Returns at once if the manager already has a timeline, so repeated calls keep the first
        // size and connection.
        if (NvsSteamManager.getInstance().timeline != null) return
        // Both dimensions must be non-null to replace the stored size; otherwise the current
        // values, 1440x1080 by default, are used.
        if (withVideoWidth != null && withVideoHeight != null) {
            videoWidth = withVideoWidth
            videoHeight = withVideoHeight
        }

        //创建时间线
        NvsSteamManager.getInstance().create(this, videoWidth, videoHeight)

        // Kept in TimelineHandles so onDestroy can remove it from NvsStreamingContext.
        TimelineHandles.timeline = NvsSteamManager.getInstance().timeline

        //连接到显示区域的NvsLiveWindow对象
        NvsSteamManager.getInstance().connect(viewBinding.ivVideo)


        //调整VideoFragment宽高以适配视频宽高比
        val videoFragmentHeight = viewBinding.flVideo.layoutParams.height
        // 保持视频原始宽高比：宽度 = 高度 / videoHeight * videoWidth
        viewBinding.flVideo.layoutParams.width =
            (videoFragmentHeight.toFloat() / videoHeight * videoWidth).toInt()

        viewBinding.flVideo.requestLayout()
    }

    /**
     * In both branches, unsaved changes show a ReturnPromptDialog and the activity closes only
     * when its confirm action calls super.finish; without changes it closes immediately.
     */
    override fun finish() {
        when (currentTab) {
            2 -> {
                if (hasUnsavedChanges) {

                    val returnPrompt = ReturnPromptDialog(this)
                    returnPrompt.updateTexts("返回页面", "退出当前界面将不会为您保存草稿？", "不保存")
                    // 设置回调
                    returnPrompt.onConfirmClickListener = {
                        super.finish()
                    }
                    returnPrompt.show()
                } else {
                    super.finish()
                }
            }

            else -> {
                if (hasUnsavedChanges) {
                    val returnPrompt = ReturnPromptDialog(this)
                    // Confirming here also just calls super.finish; onDestroy then runs
                    // saveWorkInfoToLocal on the view model.
                    returnPrompt.updateTexts("返回页面", "是否保存视频编辑内容到草稿？", "保存")

                    // 设置回调
                    returnPrompt.onConfirmClickListener = {
                        super.finish()
                    }
                    returnPrompt.show()
                } else {
                    super.finish()
                }
            }
        }
    }
}
