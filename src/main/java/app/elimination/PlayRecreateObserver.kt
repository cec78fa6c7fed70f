/*
 * Reacts to plot-list load states for NarrateFragment, reading and writing its public fields.
 * Loading shows the fragment's loading dialog unless taskDialog is up; errors dismiss it and
 * toast. Success copies the task id to nvsViewModel, sizes the timeline to the video ratio,
 * prepares playback data once, refills the plot list and rebuilds the narrator popup.
 */
package app.elimination

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.clip.ui2.CharacterSelectPopup
import R.ToastUtil
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.libcore.R
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

class PlayRecreateObserver(val fragment: NarrateFragment) : Observer<StateData<PlayRecreateEdit>> {

    override fun onChanged(it: StateData<PlayRecreateEdit>) {
        when {
            it.isLoading -> {
                if (fragment.taskDialog?.isShow() != true) {
                    fragment.loadingDialog?.show()
                }
            }

            it.isSuccess -> {
                fragment.loadingDialog?.dismiss()
                val data = it.data as PlayRecreateEdit? ?: return
                // Falls back to "0" when viewModel or its taskId is null.
                fragment.nvsViewModel!!.taskId = fragment.viewModel?.taskId ?: "0"
                val originalVideoInfo = data.originalVideoInfo
                (fragment.mActivity as VideoSecondRationActivity).setupTimeline(
                    originalVideoInfo?.ratio?.first,
                    originalVideoInfo?.ratio?.second
                )
                // Stream data is set only while the manager is not prepared, so later successes
                // keep the existing timeline data.
                if (!NvsSteamManager.instance.isPrepare()) {
                    fragment.nvsViewModel?.setNvsSteamData(
                        WeakReference(fragment.context as AppCompatActivity),
                        data, false, false
                    ) {}
                }
                fragment.plotExplanationAdapter.setDataList(data.plotExplanation as MutableList<Any>?)
                fragment.plotExplanationAdapter.expandVoiceovers()
                // A failure here, such as a null videoContent, only prints the stack trace; the
                // popup and label keep earlier values.
                try {
                    val speakList = data.videoContent!!.speakList
                    // The size argument is speaker count times dp_30 in pixels: 4 speakers with
                    // dp_30 at 90 px give 360.
                    fragment.rolePopup = CharacterSelectPopup(
                        fragment.mActivity!!,
                        speakList.size * Global.getDimension(R.dimen.dp_30)
                            .toInt()
                    )
                    fragment.rolePopup?.apply {
                        items = speakList
                        roleAdapter?.setDataList(speakList as MutableList<Any>)
                    }
                    LogUtil.i(fragment.logTag, "speakList:${speakList}")
                    fragment.binding!!.tvRoleName.text = "解说：${data.voiceover?.name}"
                } catch (e: Exception) {
                    e.printStackTrace()
                }
                // Outside the try, so the list still refreshes when popup setup fails.
                fragment.plotExplanationAdapter.notifyDataSetChanged()
            }

            it.isError -> {
                fragment.loadingDialog?.dismiss()
                ToastUtil.showToast(it.error)
            }
        }
    }
}
