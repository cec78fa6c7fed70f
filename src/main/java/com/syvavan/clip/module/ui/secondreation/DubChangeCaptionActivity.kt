/*
 * Lets the user edit and save the caption lines spoken by one task's dubbing voice. The launching
 * intent supplies a task id and a starting line index, and the id makes the view model load the
 * work. Its plot-explanation LiveData fills the adapter with only the type-0 lines whose speakId
 * matches the voiceover's speaker, then focuses and scrolls to the line whose index equals the
 * starting index. Confirm saves through the view model and, on success, finishes with result code
 * 10001.
 */
package com.syvavan.clip.module.ui.secondreation

import app.shortvideo.coroutines.FunctionObserver

import android.os.Bundle
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import app.audio.CaptionTextAdapter
import app.audio.DubCaptionKeyboardListener
import R.ToastUtil
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.databinding.ActivityDubchangeCaptionBinding
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.basekotlinui.livedata.StateData

class DubChangeCaptionActivity : BaseActivity<ActivityDubchangeCaptionBinding>() {

    val TAG = "DubChangeCaptionActivity"

    /**
     * Keeps its initial value when the intent has no taskId extra; only a non-null value reaches
     * loadWorkInfo and the save call.
     */
    private var taskId: String? = ""
    /**
     * Compared with each caption item's own index field, not with its position in the list.
     */
    private var initialIndex: Int = 0
    lateinit var editTextAdapter: CaptionTextAdapter
    lateinit var keyboardManager: KeyboardManager
    private lateinit var viewModel: VideoSecondRationViewModel


    /**
     * Inflates the layout that every later viewBinding access in this class uses.
     */
    override fun createViewBinding(): ActivityDubchangeCaptionBinding {
        return ActivityDubchangeCaptionBinding.inflate(layoutInflater)
    }

    override fun initData() {
        intent?.apply {
            getStringExtra("taskId")?.let {
                taskId = it
                viewModel.loadWorkInfo(it)
            }
            initialIndex = getIntExtra("index", 0)
        }
    }

    /**
     * Uses keyboardManager and editTextAdapter, so it must run after initView has created them, or
     * the lateinit access throws.
     */
    override fun initListener() {
        viewBinding.ivBackIcon.setOnClickListener {
            onBackClicked(it)
        }
        viewBinding.btnConfirm.setOnClickListener {
            onConfirmClicked(it)
        }
        keyboardManager.addOnKeyboardSateListener(DubCaptionKeyboardListener(this))
        // The change callback is a no-op, so adapter changes trigger nothing in this activity.
        editTextAdapter.setChangeList(::emptyAction)
    }

    override fun onViewReady() {
        viewModel.plotExplanationListLiveData.observe(this, FunctionObserver(::onPlotDataLoaded))
    }

    override fun initView() {
        keyboardManager = KeyboardManager(this)
        editTextAdapter = CaptionTextAdapter(keyboardManager)
        viewBinding?.rvTextList?.layoutManager = LinearLayoutManager(activity)
        viewBinding?.rvTextList?.adapter = this.editTextAdapter

    }

    /**
     * viewModel must exist before initData calls loadWorkInfo on it, so it is created ahead of the
     * base setup.
     */
    override fun onCreate(savedInstanceState: Bundle?) {
        // 创建viewModel实例
        viewModel = ViewModelProvider(this).get(VideoSecondRationViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    private fun emptyAction() {}

    private fun onBackClicked(view: View) {
        finish()
    }

    private fun onConfirmClicked(view: View) {
        taskId?.let {
            viewModel.saveWorkInfoToLocalFormEdit(it).observe(this, FunctionObserver(::onSaveResult))
        }
    }

    /**
     * Non-success, non-error states, such as loading, are ignored.
     */
    private fun onSaveResult(data: StateData<Boolean>) {
        if (data.isSuccess) {
            ToastUtil.showToast("保存成功")
            setResult(10001)
            finish()
        } else if (data.isError) {
            ToastUtil.showToast(data.error)
        }
    }

    private fun onPlotDataLoaded(data: StateData<PlayRecreateEdit>) {
        if (data.isSuccess) {
            val playResult = data.data as PlayRecreateEdit? ?: return
            // 找到配音角色对应的speakId
            val currentSpeakId = viewModel.getSpeakId(
                playResult.voiceover!!.name,
                playResult.videoContent!!.speakList
            )
            // Keeps only type-0 explanation entries and reduces each one to its plotChild.
            val childList = playResult.plotExplanation!!
                .filter { it.type == 0 }
                .map { it.plotChild }

            val filteredList = childList.filter { it!!.speakId == currentSpeakId }

            // If several items share initialIndex, the last one wins; if none does,
            // focusedPosition keeps the value the adapter already had. Example: filtered indexes
            // 3, 7 and 9 with initialIndex 7 give focusedPosition 1.
            filteredList.forEachIndexed { index, item ->
                if (item!!.index == this.initialIndex) {
                    editTextAdapter.focusedPosition = index
                }
            }
            editTextAdapter.setDataList(filteredList)
            editTextAdapter.notifyDataSetChanged()

            // Runs after the data change so that the focused row exists to scroll to.
            viewBinding?.rvTextList?.scrollToPosition(editTextAdapter.focusedPosition)

        } else if (data.isError) {
            ToastUtil.showToast(data.error)
        }
    }
}
