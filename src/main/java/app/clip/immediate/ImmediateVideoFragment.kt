/*
 * Hosts the plot-editing step of the short-video flow. It loads a work by task id through the
 * activity-scoped ShortVideoViewModel, shows that work's body plots in an ImmediateVideoAdapter,
 * and lets the user pick a voice and regenerate the dubbing. LiveData results drive the screen:
 * the video draft goes to the hosting ShortVideoActivity, the plot list fills the adapter, and
 * voiceover results update selectedVoiceover. The play listener is registered with NvsSteamManager
 * only between onResume and onPause. reDub checks the plot texts before asking the view model to
 * regenerate the audio, then restarts editing.
 */
package app.clip.immediate

import app.shortvideo.coroutines.FunctionObserver

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.databinding.FragmentCreateImmediateVideoBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.secondreation.dialog.CharacterVoiceSettingDialog
import java.lang.ref.WeakReference
import R.ToastUtil

class ImmediateVideoFragment : BaseBindingFragment<FragmentCreateImmediateVideoBinding>() {

    /**
     * Identifies the work being edited. loadWorksInfo, reDub and restartEditing all use it, and
     * onReDubClick does nothing while it is null.
     */
    private var taskId: String? = null
    private var viewModel: ShortVideoViewModel? = null
    var adapter: ImmediateVideoAdapter? = null
    private var activityResultLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Holds the isPreStep argument, which is passed unchanged to the view model's reDub call.
     */
    private var preStep = false

    private var voiceSettingDialog: CharacterVoiceSettingDialog? = null
    var selectedVoiceover: Voiceover? = null
    /**
     * Full plot list from the last successful load, including non-body entries. reDub sends this
     * whole list, while the adapter shows only the body plots.
     */
    private var plotDataList: MutableList<PlotData>? = null

    /**
     * A single instance per fragment, so the same listener object is added in onResume and removed
     * in onPause.
     */
    private val playListener = ImmediateVideoPlayListener(this)

    override fun onCreate(savedInstanceState: Bundle?) {
        // Scoped to the hosting activity, so this fragment shares its ShortVideoViewModel with the
        // activity. It is assigned before super.onCreate runs.
        viewModel = ViewModelProvider(context as AppCompatActivity).get(ShortVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun createBinding() = FragmentCreateImmediateVideoBinding.inflate(layoutInflater)

    override fun initViews() {
        val currentBinding = binding ?: return
        activityResultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            // 10001: result code returned together with the edited captions
            if (result.resultCode == 10001) {
                // Entry i of the returned array replaces the text of displayed plot i, so the
                // array needs at least one entry per row.
                val contentArray = result.data?.getStringArrayExtra("contentList")
                contentArray?.let {
                    for ((index, plot) in adapter!!.plots.withIndex()) plot.text = contentArray[index]
                    adapter!!.notifyDataSetChanged()
                }
            }
        }

        binding?.rvStep?.run { CreationStepsHelper(this, 3) }
        binding?.rvPlot?.layoutManager = LinearLayoutManager(context)
        adapter = ImmediateVideoAdapter(activityResultLauncher!!)
        binding?.rvPlot?.adapter = adapter
    }

    override fun loadArguments() {
        arguments?.run {
            taskId = getString("taskId")
            preStep = getBoolean("isPreStep", false)
            // Loading starts only when a taskId argument is present. Results arrive through the
            // LiveData watched in observeData.
            taskId?.run { viewModel!!.loadWorksInfo(this) }
        }
    }

    override fun bindListeners() {
        val currentBinding = binding ?: return
        currentBinding.llReDub.setOnClickListener(::onReDubClick)
    }

    /**
     * Pauses playback and opens the voice dialog with isReDub false, so choosing a voice only
     * stores it in selectedVoiceover.
     */
    private fun onReDubClick(view: View) {
        if (viewModel == null) return
        if (taskId == null) return
        NvsSteamManager.getInstance().pause()
        showVoiceSettingDialog(false)
    }

    override fun observeData() {
        if (viewModel == null) return

        // The host must be a ShortVideoActivity. Each loaded draft first gets a timeline built
        // from its ratio, then its content is loaded into it.
        val shortVideoActivity = context as ShortVideoActivity

        viewModel!!.videoLiveData.observe(this, FunctionObserver { data ->
            if (data.isSuccess) {
                // A successful result without a draft is ignored.
                val draft = data.data as CartoonDraft? ?: return@FunctionObserver
                shortVideoActivity.createTimeline(draft.ratioWidth, draft.ratioHeight)
                shortVideoActivity.loadCartoonDraft(draft)
                shortVideoActivity.hasEditingData = true
            }
        })

        // One loading dialog is shared by every state change of the plot list: shown while
        // loading, dismissed on success or error.
        val loadingDialog = LoadingDialog(requireContext())
        viewModel!!.plotDataLiveData.observe(this, FunctionObserver { data ->
            if (data.isLoading) {
                loadingDialog.show()
            } else if (data.isSuccess) {
                loadingDialog.dismiss()
                val list = data.data as MutableList<PlotData>? ?: return@FunctionObserver
                plotDataList = list
                val bodyList = ArrayList<PlotData>()
                // Only body plots become rows. For example, a list of four plots with two flagged
                // isBody yields two rows, while plotDataList keeps all four.
                for (plotData in list) if (plotData.isBody) bodyList.add(plotData)
                adapter?.run { setDataList(bodyList) }
                adapter?.notifyDataSetChanged()
            } else {
                loadingDialog.dismiss()
                ToastUtil.showToast(data.error)
            }
        })
        viewModel!!.voiceoverLiveData.observe(this, FunctionObserver { data ->
            if (data.isSuccess) {
                val voiceover = data.data as Voiceover? ?: return@FunctionObserver
                selectedVoiceover = voiceover
            }
        })
    }

    override fun onResume() {
        super.onResume()
        NvsSteamManager.getInstance().addOnPlayListener(playListener)
    }

    override fun onPause() {
        super.onPause()
        NvsSteamManager.getInstance().removeOnPlayListener(playListener)
    }

    /**
     * Each call adds a new observer to the LiveData returned by loadBubConfig. The dialog is built
     * only on the first successful result and is reused by later calls.
     */
    fun showVoiceSettingDialog(isReDub: Boolean) {
        viewModel!!.loadBubConfig().observe(this, FunctionObserver { data ->
            if (data.isSuccess) {
                if (voiceSettingDialog == null) {
                    voiceSettingDialog = CharacterVoiceSettingDialog(mActivity!!)
                    voiceSettingDialog!!.setTTSData(data.data as MutableList<TtsVoiceBean>?)

                    // The first TTS entry, if any, becomes the default voice.
                    val ttsVoiceBean = (data.data!! as List<TtsVoiceBean>).firstOrNull()
                    // The default Voiceover copies the entry's name, type, url and avatar, with
                    // zero for both integer arguments.
                    val voiceover = ttsVoiceBean?.let { Voiceover(it.name, it.type,
                            it.url, 0, 0, it.avatar) }
                    voiceSettingDialog!!.setVoiceover(voiceover)

                    voiceSettingDialog!!.onVoiceSelectedListener = {
                        if (isReDub) {
                            reDub(it!!)
                        } else {
                            selectedVoiceover = it
                        }
                    }
                }
                NvsSteamManager.getInstance().pause()
                voiceSettingDialog!!.show()
            }
        })
    }

    /**
     * Starts only after plots have loaded and every body plot has at least 10 characters. A single
     * shorter plot shows a toast and stops before any request is made.
     */
    fun reDub(voiceover: Voiceover?) {
        val loadingDialog = LoadingDialog(requireContext())
        if (plotDataList == null) return

        for (plot in plotDataList!!) {
            if (plot.isBody && plot.text.length < 10) {
                ToastUtil.showToast("解说文案不能少于10个字")
                return
            }
        }

        loadingDialog.setText("正在生成配音中...")
        // Sends the full plot list, including non-body plots, together with the chosen voiceover
        // and preStep. The activity is passed through a WeakReference, so the view model holds it
        // only weakly.
        viewModel!!.reDub(WeakReference(context as AppCompatActivity), taskId!!, plotDataList, voiceover, preStep).observe(this, FunctionObserver { data ->
            if (data.isLoading) {
                loadingDialog.show()
            } else if (data.isSuccess) {
                loadingDialog.dismiss()
                // A success without a Boolean payload stops here. Otherwise the host activity
                // restarts editing for the same taskId.
                val isSuccess = data.data as Boolean? ?: return@FunctionObserver
                (context as ShortVideoActivity).restartEditing(taskId!!)
            } else {
                loadingDialog.dismiss()
                ToastUtil.showToast(data.error)
            }
        })
    }
}
