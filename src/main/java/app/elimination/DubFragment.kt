/*
 * Dubbing step screen: it shows a plot-explanation list fed by the activity-scoped
 * VideoSecondRationViewModel, lets the user pick a new voice or rebuild the rewrite, and saves
 * changes under the current task id. Views are built in initViews, listeners in bindListeners, and
 * the plot list arrives through a LiveData subscribed in observeData. A result from a launched
 * activity either reloads the work info or replaces one video entry and pushes every type-0 entry
 * to the stream view model. Playback progress reaches playListener only between onResume and
 * onPause.
 */
package app.elimination

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.caption.CreationStepsHolder
import app.clip.ui3.BaseBindingFragment
import app.plot.PlotExplanationAdapter
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.databinding.FragmentDubBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.dialog.CharacterVoiceSettingDialog
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

/**
 * 配音Fragment
 */
class DubFragment : BaseBindingFragment<FragmentDubBinding>() {

    /**
     * Obtained in onCreate with the activity as owner, so other fragments that ask the same
     * activity get this same instance and see its narrateData.
     */
    var videoSecondRationViewModel: VideoSecondRationViewModel? = null
    var nvssSteamSecondRationViewModel: NvsSteamSecondRationViewModel? = null
    /**
     * Created in initViews; bindListeners and the result handler use it, so initViews must run
     * first or the access throws.
     */
    lateinit var plotRebuildAdapter: PlotExplanationAdapter

    var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Built on the first successful voice load and reused after that.
     */
    var characterVoiceSettingDialog: CharacterVoiceSettingDialog? = null
    val TAG = "DubFragment"

    //当前任务id
    var currentTaskId: String? = ""

    /**
     * Added to the shared stream manager in onResume and removed in onPause, so progress callbacks
     * stop while the fragment is not resumed.
     */
    val playListener = PlayProgressListener(this)

    override fun createBinding(): FragmentDubBinding =
        FragmentDubBinding.inflate(layoutInflater)

    override fun loadArguments() {
        // Depends on onCreate having fetched the ViewModel before calling super.
        if (videoSecondRationViewModel == null) {
            return
        }
        LogUtil.i(TAG, "initData")
        // Stays null when there are no arguments or no "taskId" key; saveVoiceover and
        // handleActivityResult then fail on their !! access.
        currentTaskId = arguments?.getString("taskId")
    }

    override fun bindListeners() {
        binding?.let { binding ->
            binding.llRebuild.setOnClickListener { onRebuildClick(it) }
            binding.llReDub.setOnClickListener { onReDubClick(it) }
            plotRebuildAdapter.listener = EliminationHolder(this)
            // AndroidX requires this registration before the fragment is started, so it cannot be
            // moved into a click handler.
            activityResultLauncher =
                registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result: ActivityResult ->
                    handleActivityResult(result)
                }
            binding.rvPlot.addOnScrollListener(ScrollPauseListener())
        }
    }

    override fun observeData() {
        // Nothing is observed when the ViewModel or the attached activity is missing, so the list
        // is never filled in that case.
        videoSecondRationViewModel?.let { viewModel ->
            if (mActivity != null) {
                viewModel.plotExplanationListLiveData.observe(
                    this,
                    FunctionObserver(::handlePlotExplanations)
                )
            }
        }
    }

    override fun initViews() {
        binding?.let { binding ->
            CreationStepsHolder(binding.rvStep, 3)

            plotRebuildAdapter = PlotExplanationAdapter()

            binding.rvPlot.layoutManager = LinearLayoutManager(context)
            binding.rvPlot.adapter = plotRebuildAdapter
        }
    }


    override fun onCreate(savedInstanceState: Bundle?) {
        // Both ViewModels are fetched before super.onCreate so they already exist if the base
        // class runs loadArguments or observeData during it; the cast requires an
        // AppCompatActivity host.
        videoSecondRationViewModel = ViewModelProvider(context as AppCompatActivity)
            .get(VideoSecondRationViewModel::class.java)

        nvssSteamSecondRationViewModel = ViewModelProvider(context as AppCompatActivity)
            .get(NvsSteamSecondRationViewModel::class.java)

        super.onCreate(savedInstanceState)

    }

    override fun onPause() {
        super.onPause()
        NvsSteamManager.getInstance().removeOnPlayListener(playListener)
    }

    override fun onResume() {
        super.onResume()
        NvsSteamManager.getInstance().addOnPlayListener(playListener)
    }

    // 点击重新配音
    private fun onReDubClick(view: View) {
        //暂停播放
        NvsSteamManager.getInstance().pause()
        // Playback is paused first, and the voice picker opens only when the loaded config
        // delivers a success state.
        videoSecondRationViewModel!!.loadBubConfig().observe(this, FunctionObserver(::showCharacterDialog))

    }


    /**
     * 处理剧情
     */
    private fun handlePlotExplanations(state: StateData<PlayRecreateEdit>) {
        // States that are not a success are ignored and leave the current list unchanged.
        if (state.isSuccess) {
            // For a non-null payload it marks the host activity as having unsaved changes, fills
            // the adapter, preselects the speaker id matched from the voiceover name in the speak
            // list, and then redraws every row.
            val playRecreateEdits = state.data as PlayRecreateEdit?
            if (playRecreateEdits != null) {
                (context as VideoSecondRationActivity).hasUnsavedChanges = true
                //填充数据
                plotRebuildAdapter.setDataList(playRecreateEdits.plotExplanation as MutableList<Any>?)
                // 设置当前音色
                plotRebuildAdapter.selectSpeakId(videoSecondRationViewModel!!.getSpeakId(playRecreateEdits.voiceover!!.name, playRecreateEdits.videoContent!!.speakList))
                plotRebuildAdapter.notifyDataSetChanged()
            }
        }
    }

    /**
     * 选择角色音色
     */
    private fun showCharacterDialog(state: StateData<List<TtsVoiceBean>>) {
        if (state.isSuccess) {

            // The dialog is set up only when first created, so its TTS list and starting voiceover
            // come from the first successful load; later loads only show it again.
            if (characterVoiceSettingDialog == null) {
                characterVoiceSettingDialog = CharacterVoiceSettingDialog(mActivity!!)
                @Suppress("UNCHECKED_CAST")
                characterVoiceSettingDialog!!.setTTSData(state.data as MutableList<TtsVoiceBean>)
                characterVoiceSettingDialog!!.setVoiceover(videoSecondRationViewModel!!.narrateData!!.voiceover)
                // A chosen voice is written back through saveVoiceover.
                characterVoiceSettingDialog!!.onVoiceSelectedListener = { voiceover ->

                    saveVoiceover(voiceover)
                }
            }
            NvsSteamManager.getInstance().pause()
            characterVoiceSettingDialog!!.show()
        }
    }

    /**
     * 保存音色
     */
    private fun saveVoiceover(voiceover: Voiceover?) {
        // Replaces the voiceover on the shared narrate data, then writes the whole work info to
        // local storage under currentTaskId, which must not be null.
        videoSecondRationViewModel!!.narrateData!!.voiceover = voiceover

        videoSecondRationViewModel!!.saveWorkInfoToLocal(currentTaskId!!)
    }

    //点击重写
    private fun onRebuildClick(view: View) {
        // The click does nothing without an attached activity.
        if (mActivity == null) {
            return
        }
        // Pauses playback and clears the unsaved flag before rebuildRewrite; the activity goes in
        // a weak reference, so the view model holds no strong reference to it.
        NvsSteamManager.getInstance().pause()
        (context as VideoSecondRationActivity).hasUnsavedChanges = false
        videoSecondRationViewModel!!.rebuildRewrite(currentTaskId, WeakReference(context as AppCompatActivity))
    }

    /**
     * 处理字幕回调
     */
    private fun handleActivityResult(result: ActivityResult) {
        // Result code 10001 reloads the saved work info for the task, and 1002 carries one edited
        // video entry in its data.
        if (result.resultCode == 10001) {
            videoSecondRationViewModel!!.loadWorkInfo(currentTaskId!!)
        } else if (result.resultCode == 1002) {
            val data = result.data ?: return // 提取返回的数据
            // A missing "position" extra defaults to 0, so the update then targets the first row.
            val position=data.getIntExtra("position",0)
            val videoData = data.getParcelableExtra<VideoData>("videoData")
            plotRebuildAdapter.updateVideoData(position,videoData)
            plotRebuildAdapter.notifyDataSetChanged()

            //更新视频
            val listContent = plotRebuildAdapter.items
                .filter { it.type == 0 }
                .map { it.plotChild!! }

            // Takes plotChild, which must be non-null, from every type-0 row, so rows of types 0,
            // 1, 0 yield two contents. It hands the full list to the stream view model and then
            // saves locally.
            nvssSteamSecondRationViewModel?.updateAllVideoContent(listContent.toMutableList(), true)
            videoSecondRationViewModel!!.saveWorkInfoToLocal(currentTaskId!!)
        }
    }


}
