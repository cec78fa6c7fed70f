/*
 * Drives the role step: it loads a work by taskId through the activity-scoped ShortVideoViewModel,
 * fills CharacterAdapter from shortVideoLiveData and lets the user rename speakers in
 * SetRoleDialog. The generate button first checks that every speaker has a nickname. It then sends
 * the lines and speakMap to createImmediateVideo and passes the returned task id to the host
 * activity. characterAdapter is created in initViews and must exist before any listener or
 * observer touches it.
 */
package app.clip.immediate

import app.shortvideo.coroutines.FunctionObserver

import R.ToastUtil
import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.activity.result.ActivityResult
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.databinding.FragmentRoleBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.module.shortvideo.dialog.SetRoleDialog
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.TipDialog
import com.cynevel.basekotlinui.livedata.StateData

class RoleFragment2 : BaseBindingFragment<FragmentRoleBinding>() {
    var activityLauncher: ActivityResultLauncher<Intent>? = null
    /**
     * Scoped to the host activity, so the activity and its other fragments share this instance.
     */
    var viewModel: ShortVideoViewModel? = null
    /**
     * Read from the taskId argument; generation refuses to run while it is null.
     */
    var taskId: String? = null
    lateinit var characterAdapter: CharacterAdapter
    private val playListener = RolePlaybackListener(this)

    override fun createBinding(): ViewBinding {
        return FragmentRoleBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // The view model is fetched before super.onCreate, so it is already set for anything the
        // base class runs there. The host must be an AppCompatActivity, or the cast throws.
        viewModel = ViewModelProvider(context as AppCompatActivity).get(ShortVideoViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    /**
     * With no arguments bundle, nothing loads and no toast appears. With a bundle but no taskId,
     * the toast shows and loading is skipped.
     */
    override fun loadArguments() {
        arguments?.let { args ->
            taskId = args.getString("taskId")
            if (taskId == null) {
                ToastUtil.showToast("作品数据异常！！！ 请重新进入作品")
                return
            }
            viewModel!!.loadWorksInfo(taskId!!)
        }

    }

    override fun bindListeners() {
        if (binding == null) {
            return
        }

        binding?.llChoseRole?.setOnClickListener {
            showSetRoleDialog()
        }

        // One dialog is built per bindListeners call and reused by every tap of the generate
        // button.
        val generatingDialog = LoadingDialog(context as Activity)
        generatingDialog.setText("正在生成解说...")

        binding?.btnImmediateCreate?.setOnClickListener {
            // The same map is checked here and then sent to createImmediateVideo, possibly as
            // null.
            val speakMap = characterAdapter.speakMap
            speakMap?.let { map ->
                val list = map.values?.let {
                    ArrayList(
                        it.filter { speak ->
                            speak.speakId != "无角色"
                        }
                    )
                }
                // Among speakers whose speakId is not 无角色, one with a null or empty nickname
                // blocks generation. For nicknames "A" and "", the tip appears, closing it opens
                // SetRoleDialog, and nothing is sent until the button is tapped again.
                if (list != null && list.isNotEmpty()) {
                    var showEmptyTip = false
                    for (speak in list) {
                        if (TextUtils.isEmpty(speak.speakNickName)) {
                            showEmptyTip = true
                            break
                        }
                    }
                    if (showEmptyTip) {
                        val tipDialog = TipDialog(context as Activity)
                        tipDialog.updateTexts(
                            "请修改角色",
                            "为了保证生成的解说词效果比较完整，推荐修改成剧中出现的角色名称",
                            "修改角色"
                        )
                        tipDialog.addDismissListener {
                            showSetRoleDialog()
                        }
                        tipDialog.show()
                        return@setOnClickListener
                    }
                }
            }
            // A missing view model or taskId ends the tap without a request.
            viewModel ?: return@setOnClickListener

            if (taskId == null) {
                ToastUtil.showToast("作品数据异常！！！ 请重新进入作品")
                return@setOnClickListener
            }
            val draftList: List<PlotData> = characterAdapter.dataList
            // The returned LiveData is observed with this fragment as owner. Its success payload
            // is a task id string, which goes to restartEditing; a null payload is ignored.
            viewModel!!.createImmediateVideo(
                draftList,
                speakMap,
                taskId!!
            ).observe(this@RoleFragment2) { stateData: StateData<*> ->
                if (stateData.isLoading) {
                    generatingDialog.show()
                } else if (stateData.isSuccess) {
                    generatingDialog.dismiss()
                    val taskId = stateData.data as String?
                    taskId ?: return@observe
                    (context as ShortVideoActivity?)!!.restartEditing(taskId)
                } else if (stateData.isError) {
                    generatingDialog.dismiss()
                    ToastUtil.showToast("生成失败:" + stateData.error)
                }
            }
        }
    }

    override fun observeData() {
        viewModel ?: return

        // 基准草稿观察者
        val shortVideoActivity = context as ShortVideoActivity
        // One dialog is shared by all three observers below.
        val loadingDialog = LoadingDialog(shortVideoActivity)
        viewModel!!.videoLiveData.observe(this@RoleFragment2,
            FunctionObserver { stateData: StateData<*> ->
                if (stateData.isLoading) {
                    loadingDialog.show()
                } else if (stateData.isSuccess) {
                    val draft = stateData.data as CartoonDraft?
                    draft ?: return@FunctionObserver
                    // createTimeline runs with the draft's ratio before loadCartoonDraft, and
                    // hasEditingData is set only after both.
                    shortVideoActivity.createTimeline(draft.ratioWidth, draft.ratioHeight)
                    shortVideoActivity.loadCartoonDraft(draft)
                    shortVideoActivity.hasEditingData = true

                } else if (stateData.isError) {
                    loadingDialog.dismiss()
                    ToastUtil.showToast("加载数据失败:" + stateData.error)
                }
            })
        viewModel!!.shortVideoLiveData.observe(this@RoleFragment2,
            FunctionObserver { stateData: StateData<*> ->
                if (stateData.isLoading) {
                    // The check keeps repeated loading states from calling show again. The text
                    // changes only when loadingText is non-empty.
                    if (!loadingDialog.isShow) {
                        loadingDialog.show()
                    }
                    if (stateData.loadingText != null && !TextUtils.isEmpty(stateData.loadingText)) loadingDialog.setText(
                        stateData.loadingText!!
                    )

                } else if (stateData.isSuccess) {
                    loadingDialog.dismiss()
                    val shortVideoData = stateData.data as ShortVideoData?
                    shortVideoData ?: return@FunctionObserver
                    // The speaker map and the line list are both replaced before a single full
                    // redraw.
                    characterAdapter.speakMap = shortVideoData.speakMap
                    characterAdapter.setDataList(shortVideoData.plotData)
                    characterAdapter.notifyDataSetChanged()
                } else if (stateData.isError) {
                    loadingDialog.dismiss()
                    ToastUtil.showToast("加载数据失败:" + stateData.error)
                    (activity as ShortVideoActivity?)!!.hasEditingData = false
                    // On error the activity is marked as having no editing data. The exact error
                    // text 积分不足 also opens InsufficientPointsDialog.
                    if (stateData.error == "积分不足") {
                        InsufficientPointsDialog(mActivity!!).show()
                    }
                }
            })

        // Only errors are handled for this stream; loading and success states are ignored.
        viewModel!!.plotDataLiveData.observe(this@RoleFragment2,
            FunctionObserver { stateData: StateData<*> ->
                if (stateData.isError) {
                    loadingDialog.dismiss()
                    ToastUtil.showToast(stateData.error)
                }
            })
    }

    private fun showSetRoleDialog() {
        val setRoleDialog = SetRoleDialog(context as Activity)
        // The dialog gets the adapter's own speakMap object, and the save on dismiss reads that
        // same object.
        val speakMap = characterAdapter.speakMap
        speakMap?.let {
            setRoleDialog.setSpeakMap(it)
        }
        // Choosing a character plays the time span of the first line whose speakId matches; if no
        // line matches, nothing plays.
        setRoleDialog.onCharacterSelectListener = { speak ->
            for (plotData in characterAdapter.dataList) {
                if (plotData.speakId == speak.speakId) {
                    NvsSteamManager.instance.play(plotData.start_time, plotData.end_time)
                    break
                }
            }
        }
        // Closing the dialog redraws all rows and saves the speaker map under taskId.
        setRoleDialog.addDismissListener {
            characterAdapter.notifyDataSetChanged()
            viewModel!!.saveSpeakMap(taskId, characterAdapter.speakMap)
        }
        setRoleDialog.show()
    }

    override fun initViews() {

        // Result code 10001 with a contentList string array replaces line texts by index, so
        // contentList needs at least as many entries as the list. For three lines, entries 0 to 2
        // become their texts in order.
        activityLauncher = registerForActivityResult(
            ActivityResultContracts.StartActivityForResult()
        ) { result: ActivityResult ->
            if (result.resultCode == 10001) {
                val data = result.data
                if (data != null) {
                    val contentList = data.getStringArrayExtra("contentList")
                    if (contentList != null) {
                        for (i in characterAdapter.dataList.indices) {
                            val plotData = characterAdapter.dataList[i]
                            plotData.text = contentList[i]
                        }
                        characterAdapter.notifyDataSetChanged()
                    }
                }
            }
        }

        // Built after the launcher is registered, because the constructor is given a non-null
        // launcher.
        characterAdapter = CharacterAdapter(activityLauncher!!)

        binding?.rvPlot?.layoutManager = LinearLayoutManager(context)
        binding?.rvPlot?.adapter = characterAdapter

        CreationStepsHelper(binding!!.rvSteps, 2)
        // character的步骤为2
    }

    /**
     * Removing the listener here, paired with adding it in onResume, keeps it registered only
     * while the fragment is resumed.
     */
    override fun onPause() {
        super.onPause()
        NvsSteamManager.instance.removeOnPlayListener(playListener)
    }

    override fun onResume() {
        super.onResume()
        NvsSteamManager.instance.addOnPlayListener(playListener)
    }

    companion object {
        const val DEFAULT_INDEX: Int = 0
    }
}
