/*
 * Shows a montage task's plot-explanation list and drives it through a view model shared with
 * HotMontageActivity. onCreate takes the activity-scoped view model. loadArguments then either
 * reloads an existing task by id or passes fresh video paths and content to the view model.
 * observeData renders three streams: the speaker map, the plot list behind a loading dialog, and
 * video material that builds the activity's timeline and draft. savePlots sends the adapter's
 * chosen clips and, on success, moves the activity to step 2, with taskId as the state carried
 * between these steps.
 */
package app.elimination2

import R.ToastUtil
import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import app.editor.ui.FunctionObserver
import app.filetransfer.PermissionHelper
import com.syvavan.clip.module.databinding.FragmentNarrateSecondRationBinding
import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.cynevel.lib.utils.LogUtil

/**
 * 短剧创作
 */
class HotMontageFragment : BaseBindingFragment<FragmentNarrateSecondRationBinding>() {

    private val tag = "HotMontageFragment"

    /**
     * Null until onCreate runs; most uses go through safe calls, so they silently do nothing
     * without it.
     */
    private var viewModel: HotMontageViewModel? = null

    private lateinit var plotExplanationAdapter: PlotExplanationAdapter // 剧情解说适配器

    /**
     * An empty value means a new task and a non-empty one means an existing task. It is later
     * replaced by the id in the video data, which savePlots then sends.
     */
    private var taskId: String = ""
    companion object {
        const val DEFAULT_INDEX = 0
    }

    override fun createBinding(): ViewBinding {
        return FragmentNarrateSecondRationBinding.inflate(layoutInflater)
    }

    override fun loadArguments() {
        arguments?.let {
            taskId = it.getString("taskId") as String

            // 已有任务时加载作品信息
            if (taskId.isNotEmpty()){
                // Works info is loaded from inside the permission callback, so it starts only
                // after the request returns.
                PermissionHelper.requestImagePermission(activity as HotMontageActivity) { granted ->
                    viewModel?.loadWorksInfo(taskId)
                }
            }else{

                // New task: paths and videoContent must be present, while thumbnailPath may be
                // null and is passed on as is.
                val paths = it.getStringArrayList("paths")
                val videoContent = it.getString("videoContent")
                val thumbnailPath = it.getString("thumbnailPath")
                viewModel?.disVideoData(paths!!,videoContent!!, thumbnailPath)

            }

        }
    }

    override fun initViews() {
        binding?.run {
            // The adapter is lateinit, so observers and savePlots depend on initViews having run
            // first.
            plotExplanationAdapter = PlotExplanationAdapter()
            rvPlot.run {
                layoutManager = LinearLayoutManager(this@HotMontageFragment.context)
                adapter = plotExplanationAdapter
            }
            // The explanation text and bottom bar start hidden, and nothing in this class shows
            // them again.
            tvExplanation.run {
                visibility = View.GONE
            }
            clBottom.run {
                visibility = View.GONE
            }
        }
    }

    override fun observeData() {
        LogUtil.i(tag, "initObserver hotMontageViewModel:$viewModel")
        viewModel?.let { hotMontageViewModel ->

            val hotMontageActivity = activity as HotMontageActivity
            hotMontageViewModel.run {

                // 短视频数据
                shortVideoLiveData.observe(this@HotMontageFragment, FunctionObserver {
                    when {
                        it.isLoading -> {

                        }

                        it.isSuccess -> {
                            val shortVideoData = it.data ?: return@FunctionObserver
                            plotExplanationAdapter.run {
                                // Only the speaker map is set here, with no redraw; the plot-list
                                // branch below calls notifyDataSetChanged.
                                speakMap = shortVideoData.speakMap
                            }
                        }

                        it.isError -> {

                        }
                    }
                })

                // One dialog is reused for every loading state of the plot data. mActivity must
                // be non-null by this point.
                val loading = LoadingDialog(mActivity!!)

                //剧情解说数据
                plotExplanationLiveData.observe(this@HotMontageFragment, FunctionObserver { newState ->
                    when {
                        newState.isLoading ->
                            loading.show()

                        newState.isSuccess -> {
                            loading.dismiss()

                            val newDateList = newState.data ?: return@FunctionObserver
                            plotExplanationAdapter.run {
                                setDataList(newDateList)
                                // Items with type 1 are parents: for types [1, 2, 2, 1],
                                // parentList gets the plotParent of the first and fourth items, in
                                // order. The full list still goes to setDataList.
                                val parentItems = newDateList.filter {
                                    it.type == 1
                                }
                                val list = parentItems.map {
                                    it.plotParent
                                }
                                parentList = list
                                notifyDataSetChanged()
                            }
                        }

                        newState.isError -> {
                            loading.dismiss()
                            ToastUtil.showToast(newState.error)
                            // Every error closes the dialog and toasts. Only an exact match on
                            // this text also opens InsufficientPointsDialog.
                            if (newState.error == "积分不足"){
                                InsufficientPointsDialog(mActivity!!).show()
                            }
                        }
                    }
                })

                //视频素材信息
                videoLiveData.observe(this@HotMontageFragment, FunctionObserver {
                    when {
                        it.isLoading -> {

                        }
                        it.isSuccess -> {
                            val data = it.data ?: return@FunctionObserver
                            // The task id is replaced before the image check, so it updates even
                            // when the video data has no images.
                            taskId = data.taskId!!
                            // With a null or empty image list, no timeline is built and the player
                            // controls stay as they were.
                            if (data.imgList == null || data.imgList?.isEmpty() == true){
                                return@FunctionObserver
                            }
                            // The flag is set first, then the timeline is sized to the ratio, the
                            // draft is loaded onto it and the player controls are shown.
                            hotMontageActivity.hasEditingData = true
                            hotMontageActivity.createTimeline(data.ratioWidth,data.ratioHeight)
                            hotMontageActivity.loadCartoonDraft(data)
                            hotMontageActivity.setPlayerFunctionVisible(true)
                            LogUtil.i(tag, "ShortEliminationFragment coverPath："+data.coverPath)
                        }
                        else -> {
                            ToastUtil.showToast(it.error)
                        }
                    }
                })
            }
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        val hotMontageActivity = context as HotMontageActivity
        // Taken from the activity's ViewModelProvider, so the same instance is shared with the
        // activity and its other fragments. It is assigned before super.onCreate, so it is already
        // set for anything the base onCreate triggers.
        viewModel = ViewModelProvider(hotMontageActivity).get(HotMontageViewModel::class.java)

        super.onCreate(savedInstanceState)
    }

    override fun onViewDestroyed() {

    }

    /**
     * 保存角色选择
     */
    fun savePlots(){

        val secondVideoProduceList = plotExplanationAdapter.getVoiceoverClips()
        // An empty clip list means no role was chosen, so a toast is shown and nothing is saved.
        if (secondVideoProduceList.isEmpty()){
            ToastUtil.showToast("请选择角色")
            return
        }
        //保存素材信息（角色选择）
        viewModel!!.saveSelectData(taskId,secondVideoProduceList).observe(this, FunctionObserver {
            when {
                it.isLoading -> {

                }
                it.isSuccess -> {
                    val data = it.data ?: return@FunctionObserver
                    LogUtil.i(tag,"saveSelectData data:${data}")
                    val hotMontageActivity = activity as HotMontageActivity
                    // taskId and step are assigned before setupFragment is called to switch to the
                    // next stage.
                    hotMontageActivity.taskId = taskId
                    hotMontageActivity.step = 2
                    hotMontageActivity.setupFragment()

                }
                it.isError -> {
                    ToastUtil.showToast(it.error)
                }
            }
        })
    }
}
