/*
 * Shows the plot explanation list for a narration rewrite, offers a narrator popup, and starts
 * generation from a button. Both view models come from the host activity in onCreate; observeData
 * routes the plot list to playObserver and role changes to an inline observer, and both write into
 * plotExplanationAdapter, so initViews must create it before data arrives. On a successful rewrite
 * the fragment detaches playObserver and re-initialises the host activity with the new task id.
 * PlayRecreateObserver reads and writes this fragment's public fields.
 */
package app.elimination

import app.shortvideo.coroutines.FunctionObserver

import android.os.Bundle
import android.os.Message
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.caption.CreationStepsHolder
import app.clip.ui2.CharacterSelectPopup
import app.clip.ui3.BaseBindingFragment
import app.clip.ui3.RolePopupWindow
import app.plot.PlotChoiceAdapter
import R.ToastUtil
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.databinding.FragmentNarrateSecondRationBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.fragment.LoadingTaskDialog
import com.syvavan.clip.module.ui.secondreation.viewmodel.NvsSteamSecondRationViewModel
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.manager.message.MessageManager

class NarrateFragment : BaseBindingFragment<FragmentNarrateSecondRationBinding>() {

    /**
     * While null, observeData registers nothing and the generate button does nothing.
     */
    var viewModel: VideoSecondRationViewModel? = null
    var nvsViewModel: NvsSteamSecondRationViewModel? = null

    /**
     * Set only in initViews; both observers write to it, so data arriving earlier throws an
     * uninitialized-property error.
     */
    lateinit var plotExplanationAdapter: PlotChoiceAdapter
    var loadingDialog: LoadingDialog? = null
    /**
     * Built in bindListeners; PlayRecreateObserver skips its own loading dialog while this one is
     * showing.
     */
    var taskDialog: LoadingTaskDialog? = null
    var rolePopup: CharacterSelectPopup? = null

    override fun createBinding() = FragmentNarrateSecondRationBinding.inflate(layoutInflater)

    override fun bindListeners() {
        if (binding == null) return
        val context = context ?: return
        binding?.llChoseRole?.setOnClickListener {
            (rolePopup as? RolePopupWindow?)?.show(it)
            // The selection handler is reassigned on every click; a pick updates the toast, the
            // narrator label and the view model's chosen role.
            rolePopup?.onSelected = {
                ToastUtil.showToast("选中" + it?.speakName)
                binding!!.tvRoleName.text = "解说：" + it?.speakName
                viewModel?.chooseRole(it?.speakName)
            }
        }
        taskDialog = LoadingTaskDialog(mActivity!!)
        // 立即生成按钮
        binding?.btnImmediateCreate?.setOnClickListener {
            if (viewModel == null) return@setOnClickListener
            (context as VideoSecondRationActivity).hasUnsavedChanges = false
            NvsSteamManager.instance.pause()
            taskDialog!!.apply {
                setText("解说二创中")
                // Backing out dismisses the dialog, sends a message with what 1004 through
                // MessageManager and finishes the host activity.
                onBackListener = {
                    dismiss()
                    MessageManager.getInstance().sendMessage(Message.obtain().apply {
                        what = 1004
                    })
                    (context as AppCompatActivity).finish()
                }
                setShowBackButton(false)
                show()
            }
            // Every click calls requestRewrite again and adds another observer, bound to this
            // fragment's lifecycle, to what it returns.
            viewModel!!.requestRewrite().observe(
                this,
                FunctionObserver {
                    when {
                        it.isLoading -> {
                            taskDialog!!.setShowBackButton(true)
                        }

                        it.isSuccess -> {
                            taskDialog!!.dismiss()
                            val taskId = it.data as String?
                            // 移除观察者
                            viewModel!!.plotExplanationListLiveData.removeObserver(
                                playObserver
                            )
                            // 修改数据
                            (context as VideoSecondRationActivity).intent.putExtra(
                                "type",
                                1
                            )
                            context.intent.putExtra("taskId", taskId)
                            context.initData()
                            context.onViewReady()
                        }

                        it.isError -> {
                            taskDialog!!.dismiss()
                            ToastUtil.showToast(it.error)
                            // Only this exact error text opens InsufficientPointsDialog; any other
                            // error just shows the toast.
                            if (it.error == "积分不足") {
                                InsufficientPointsDialog(context).show()
                            }
                        }
                    }
                })
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Fetched before super.onCreate; the cast requires an AppCompatActivity host.
        viewModel =
            ViewModelProvider(context as AppCompatActivity).get(VideoSecondRationViewModel::class.java)
        nvsViewModel =
            ViewModelProvider(context as AppCompatActivity).get(
                NvsSteamSecondRationViewModel::class.java
            )
        super.onCreate(savedInstanceState)
    }

    val logTag = "NarrateFragment"

    override fun observeData() {
        viewModel ?: return
        viewModel!!.plotExplanationListLiveData.observe(this, playObserver)
        viewModel!!.changeRoleLiveData.observe(this, FunctionObserver {
            if (it.isSuccess) {
                val data = it.data as PlayRecreateEdit? ?: return@FunctionObserver
                plotExplanationAdapter.setDataList(data.plotExplanation as MutableList<Any>?)
                plotExplanationAdapter.expandVoiceovers()
                // voiceover and videoContent must be non-null here, or the !! throws.
                plotExplanationAdapter.selectedSpeakId =
                    viewModel!!.getSpeakId(data.voiceover!!.name, data.videoContent!!.speakList)
                plotExplanationAdapter.notifyDataSetChanged()
            }
        })
    }

    override fun initViews() {
        if (binding != null && viewModel != null) {
            plotExplanationAdapter = PlotChoiceAdapter()
            binding?.rvPlot?.layoutManager = LinearLayoutManager(context)
            binding?.rvPlot?.adapter = plotExplanationAdapter
            CreationStepsHolder(binding!!.rvSteps, 2)
            if (mActivity != null) {
                loadingDialog = LoadingDialog(mActivity!!)
            }
        }
    }

    /**
     * One instance created with the fragment, so the same object passed to observe is the one
     * removed after a successful rewrite.
     */
    val playObserver = PlayRecreateObserver(this)
}
