/*
 * Drives one step of building a short video from a chosen clip. It reads the clip and its options
 * from the arguments and asks the activity-shared ShortVideoViewModel to load the video. When the
 * video's draft arrives, it sets up the host ShortVideoActivity's timeline and starts plot
 * analysis, and the resulting ShortVideoData fills a PlotRoleAdapter with plot rows and a speaker
 * map. The user edits that map through SetRoleDialog and edits the row text through an activity
 * started by the registered result launcher. The create button checks the speakers and the task
 * id, asks the view model to generate, and hands the returned string to the activity's
 * restartEditing.
 */
package app.clip.immediate

import app.shortvideo.coroutines.FunctionObserver

import R.ToastUtil
import android.app.Activity
import android.content.DialogInterface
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
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.databinding.FragmentRoleBinding
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.module.shortvideo.dialog.SetRoleDialog
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.TipDialog
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

class RoleFragment : BaseBindingFragment<FragmentRoleBinding>(){

    /**
     * Created in initViews. Its plotList and speakMap are the working state that the create
     * button, the role dialog, caption results and segment playback all read, so it must exist
     * before any listener fires.
     */
    lateinit var characterAdapter : PlotRoleAdapter

    /**
     * Assigned in onCreate. Later hooks either skip their work when it is null or force-unwrap it.
     */
    private var viewModel: ShortVideoViewModel? = null

    /**
     * Comes from the videoData argument. Its path and trim points are force-unwrapped in
     * loadArguments and again when analysis starts, so the argument must be present.
     */
    private var videoData: VideoData? = null

    private var thumbnailPath: String? = null

    private val TAG = "RoleFragment"

    /**
     * Registered with the stream manager in onResume and removed in onPause, so it only hears
     * playback while the fragment is resumed.
     */
    private val playListener = RoleProgressListener(this)
    private var resultLauncher: ActivityResultLauncher<Intent>? = null
    private var options: String? = null

    private var voiceover: String? = null

    /**
     * Set only when shortVideoLiveData succeeds. Its taskId gates the create button and keys
     * saveSpeakMap.
     */
    private var shortVideoData: ShortVideoData? = null

    override fun createBinding(): ViewBinding {
        return FragmentRoleBinding.inflate(layoutInflater)
    }

    /**
     * Copies the arguments into fields before loading starts, because analyzePlot later reuses
     * videoData, thumbnailPath, options and voiceover. With no arguments bundle, nothing is
     * loaded.
     */
    override fun loadArguments() {
        arguments?.apply {
            videoData = this.getParcelable<VideoData>("videoData")
            val uid = this.getString("uid")
            options = this.getString("options")
            thumbnailPath = this.getString("thumbnailPath")
            voiceover = this.getString("voiceover")
            viewModel?.disVideoData(uid, videoData!!.path, options, videoData!!.trimIn, videoData!!.trimOut, thumbnailPath)
        }
    }

    override fun bindListeners() {
        val binding = binding ?: return
        binding.llChoseRole.setOnClickListener { showRoleDialog() }
        // One dialog is built per bindListeners call and reused by every create tap.
        val loadingDialog = LoadingDialog(context as Activity).apply {
            setText("正在生成解说...")
        }
        binding.btnImmediateCreate.setOnClickListener {

            // Every speaker other than the literal "无角色" must have a nickname before generating.
            // The first speaker without one shows a tip, ends this tap, and opens the role dialog
            // when the tip closes. For example, a map with speaker A (empty nickname) and "无角色"
            // stops at A.
            val speakMap = characterAdapter.speakMap
            if (speakMap != null) {
                val values = speakMap.values
                if (values != null) {
                    val filteredSpeaks = ArrayList<Speak>()
                    for(speak in values){
                        if(speak.speakId != "无角色"){
                            filteredSpeaks.add(speak)
                        }
                    }

                    if(filteredSpeaks.isNotEmpty()){
                        for(speak in filteredSpeaks){
                            if(TextUtils.isEmpty(speak.speakNickName)){
                                //弹框提示需要选择真实名称
                                val tipDialog = TipDialog(context as Activity).apply {
                                    updateTexts(
                                        "请修改角色",
                                        "为了保证生成的解说词效果比较完整，推荐修改成剧中出现的角色名称",
                                        "修改角色"
                                    )
                                }
                                tipDialog.addDismissListener{
                                    showRoleDialog()
                                }
                                tipDialog.show()
                                return@setOnClickListener
                            }
                        }
                    }
                }
            }


            if (viewModel == null) {
                return@setOnClickListener
            }
            // With no task id from a successful analysis there is nothing to generate against, so
            // the tap ends with a toast.
            if (shortVideoData?.taskId == null){
                ToastUtil.showToast("数据异常，请重新生成作品")
                return@setOnClickListener
            }
            // Each tap starts a new request and observes the LiveData it returns, with this
            // fragment as lifecycle owner.
            viewModel!!.createImmediateVideo(
                characterAdapter.plotList,
                characterAdapter.speakMap,
                shortVideoData?.taskId!!
            ).observe(this, FunctionObserver{handleVideoCreationState(loadingDialog, it)})
        }
    }

    override fun observeData() {
        if (viewModel == null) return

        // This dialog is shared by all three observers below and is separate from the create
        // button's dialog.
        val loadingDialog = LoadingDialog(context as ShortVideoActivity)
        val shortVideoActivity = context as ShortVideoActivity

        viewModel!!.videoLiveData.observe(this, FunctionObserver{
            handleVideoInfoState(loadingDialog, shortVideoActivity, it)
        })

        // 接口返回数据
        viewModel!!.shortVideoLiveData.observe(this, FunctionObserver{
            handleShortVideoState(loadingDialog, it)
        })

        // Only error states of this stream are handled; other states are ignored.
        viewModel!!.plotDataLiveData.observe(this, FunctionObserver{
            handleErrorState(loadingDialog, it)
        })
    }

    override fun initViews() {
        // The launcher is registered here and handed to the adapter, so rows can start an activity
        // whose result returns to handleActivityResult.
        resultLauncher = registerForActivityResult(ActivityResultContracts.StartActivityForResult()){
            handleActivityResult(it)
        }
        characterAdapter = PlotRoleAdapter(resultLauncher!!)
        binding?.rvPlot?.layoutManager = LinearLayoutManager(context)
        binding?.rvPlot?.adapter = characterAdapter

        CreationStepsHelper(binding!!.rvSteps, 2)
    }

    /**
     * Choosing a character plays that speaker's segment. Dismissing the dialog refreshes the list
     * and saves the map.
     */
    private fun showRoleDialog() {
        val dialog = SetRoleDialog(context as Activity)
        val speakMap = characterAdapter.speakMap
        if (speakMap != null) {
            dialog.setSpeakMap(speakMap)
        }

        dialog.onCharacterSelectListener = {
            playSpeakSegment(it)
        }
        dialog.addDismissListener {
            onSetRoleDismissed(it)
        }
        dialog.show()
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Taken from the activity's ViewModelProvider, so this fragment shares one instance with
        // its host. It is assigned before super.onCreate runs.
        viewModel = ViewModelProvider(context as AppCompatActivity).get(ShortVideoViewModel::class.java)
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

    private fun handleActivityResult(result: ActivityResult) {
        // 10001: result code of ChangeCaptionActivity
        if(result.resultCode == 10001){
            val data = result.data
            if(data == null){
                return
            }
            val contentList = data.getStringArrayExtra("contentList")
            if(contentList != null){
                characterAdapter.plotList.forEachIndexed{i, plot ->
                    plot.text = contentList[i]
                }
                characterAdapter.notifyDataSetChanged()
            }
        }
    }

    private fun onSetRoleDismissed(it: DialogInterface){
        characterAdapter.notifyDataSetChanged()
        // Saves under whatever task id is stored, which is null until the analysis has succeeded.
        viewModel!!.saveSpeakMap(shortVideoData?.taskId, characterAdapter.speakMap)
    }

    private fun handleShortVideoState(loadingDialog: LoadingDialog, it: StateData<*>) {
        // The text is only replaced when the state carries a non-empty one; otherwise the earlier
        // text stays.
        if (it.isLoading) {
            if (!loadingDialog.isShow) {
                loadingDialog.show()
            }
            val loadingText = it.loadingText
            if (loadingText != null && !TextUtils.isEmpty(loadingText)) {
                loadingDialog.setText(loadingText)
            }
        } else if(it.isSuccess) {
            loadingDialog.dismiss()
            // A null payload dismisses the dialog but keeps the previous data.
            val shortVideo = it.data as ShortVideoData? ?: return
            shortVideoData = shortVideo
            characterAdapter.speakMap = shortVideo.speakMap

            characterAdapter.setDataList(shortVideo.plotData)
            characterAdapter.notifyDataSetChanged()
        } else if (it.isError) {
            loadingDialog.dismiss()
            ToastUtil.showToast("加载数据失败:" + it.error)
            (activity as ShortVideoActivity).hasEditingData = false
            // Only this exact error text opens the insufficient-points dialog, shown after the
            // toast.
            if (it.error == "积分不足") {
                InsufficientPointsDialog(mActivity!!).show()
            }
        }
    }

    private fun handleVideoCreationState(loadingDialog: LoadingDialog, it: StateData<*>){
        if (it.isLoading) {
            if (!loadingDialog.isShow) {
                loadingDialog.show()
            }
            val loadingText = it.loadingText
            if (loadingText != null && !TextUtils.isEmpty(loadingText)) {
                loadingDialog.setText(loadingText)
            }
        } else if(it.isSuccess){
            loadingDialog.dismiss()
            // A null payload closes the dialog and leaves the screen unchanged.
            var speakJson = it.data as String? ?: return
            (context as ShortVideoActivity).restartEditing(speakJson)
        } else if (it.isError) {
            val start = System.currentTimeMillis()
            loadingDialog.dismiss()
            ToastUtil.showToast("生成失败:" + it.error)
            LogUtil.i(TAG, "时间：${System.currentTimeMillis() - start}")
        }
    }

    private fun handleErrorState(loadingDialog: LoadingDialog, it: StateData<*>){
        if (it.isError){
            loadingDialog.dismiss()
            ToastUtil.showToast(it.error)
        }
    }

    private fun handleVideoInfoState(loadingDialog: LoadingDialog, shortVideoActivity: ShortVideoActivity, it: StateData<*>) {
        if (it.isLoading) {
            // Every loading state resets the text.
            loadingDialog.setText("正在加载视频信息...")
            loadingDialog.show()
        } else if(it.isSuccess) {
            // The dialog is not dismissed on success. It stays open until a later state on
            // shortVideoLiveData or plotDataLiveData dismisses it, since the same instance is
            // passed there.
            val vd = it.data as CartoonDraft? ?: return

            // 设置画布比例
            shortVideoActivity.createTimeline(vd.ratioWidth, vd.ratioHeight)

            // 加载视频素材内容
            shortVideoActivity.loadCartoonDraft(vd)

            // 允许编辑
            shortVideoActivity.hasEditingData = true
            // The timeline is built and the draft loaded before editing is enabled and analysis
            // starts. Trim points are multiplied by 1000 here but passed unscaled to disVideoData,
            // so trimIn 2 becomes 2000.
            viewModel?.analyzePlot(WeakReference(context as AppCompatActivity), videoData!!.path, videoData?.trimIn!! * 1000, videoData?.trimOut!! * 1000, thumbnailPath, options, voiceover)
        } else if (it.isError) {
            loadingDialog.dismiss()
            ToastUtil.showToast("加载数据失败:" + it.error)
        }
    }

    /**
     * 播放片段
     */
    private fun playSpeakSegment(speak: Speak) {
        // Only the first plot row whose speakId matches is played, from its start_time to its
        // end_time. With no match, nothing plays.
        for (data in characterAdapter.plotList) {
            if (data.speakId == speak.speakId) {
                NvsSteamManager.getInstance().play(data.start_time, data.end_time)
                break
            }
        }
    }

    companion object {
        const val DEFAULT_STATE = 0
    }
}
