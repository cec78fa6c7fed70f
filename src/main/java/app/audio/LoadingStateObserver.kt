/*
 * Drives the editing screen's load of an edit. A loading state updates the dialog and schedules
 * the supplied Runnable, success sets up the timeline, tab and stream data, and error shows the
 * message. Once setNvsSteamData calls back, history entries for video, captions and titles are
 * added and the effect config is loaded and observed. That config's result ends with a history
 * entry whose last flag is true, after the wipe-off config is applied and recorded if one is
 * present. Success and error both cancel the pending Runnable and dismiss the dialog.
 */
package app.audio

import app.shortvideo.coroutines.FunctionObserver

import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.Observer
import app.elimination.DubFragment
import app.elimination.EliminationFragment
import R.ToastUtil
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.JalleDexConfig
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.fragment.LoadingTaskDialog
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

class LoadingStateObserver(
    private val loadingDialog: LoadingTaskDialog,
    private val timeoutTask: Runnable,
    private val activity: VideoSecondRationActivity
) : Observer<StateData<PlayRecreateEdit>> {
    override fun onChanged(playRecreateEditStateData: StateData<PlayRecreateEdit>) {
        handleLoadingState(playRecreateEditStateData)
    }

    fun handleLoadingState(playRecreateEditStateData: StateData<PlayRecreateEdit>) {
        if (playRecreateEditStateData.isLoading) {
            if (!loadingDialog.isShow()) {
                loadingDialog.setText("加载中...")
                loadingDialog.setShowBackButton(false)
                // Posted only when the dialog reports not shown; the Runnable runs 300 ms later
                // unless a success or error state removes it first.
                Global.getMainThreadHandler().postDelayed(timeoutTask, 300)
            }
            // A non-empty loadingText replaces the default text and enables the back button; null
            // or empty keeps both as set.
            playRecreateEditStateData.loadingText?.let {
                if (it.isNotEmpty()) {
                    loadingDialog.setText(it)
                    loadingDialog.setShowBackButton(true)
                }
            }
        } else if (playRecreateEditStateData.isSuccess) {
            Global.getMainThreadHandler().removeCallbacks(timeoutTask)
            loadingDialog.dismiss()
            // With null data the method returns here, after the dialog is already dismissed and
            // before any state is changed.
            var playRecreateEdit: PlayRecreateEdit? = playRecreateEditStateData.data as PlayRecreateEdit? ?: return

            activity.hasUnsavedChanges = true
            val videoInfo = playRecreateEdit!!.originalVideoInfo
            // Either dimension may be null when the video info or its ratio is missing.
            val width = videoInfo?.ratio?.first
            val height = videoInfo?.ratio?.second
            activity.setupTimeline(width, height)
            activity.nvsSteamViewModel.localId = activity.viewModel.localId
            // Status 6 selects tab 3 and status 8 selects tab 4; any other status keeps the
            // current tab.
            if (playRecreateEdit!!.status == 6) {
                activity.currentTab = 3
                val dubFragment = activity.fragments[1] as DubFragment
            } else if (playRecreateEdit!!.status == 8) {
                activity.currentTab = 4
                val eliminationFragment = activity.fragments[2] as EliminationFragment
            }

            // Both booleans are true only when the chosen tab is 4, and the trailing lambda runs
            // loadFxConfigAndObserve.
            activity.nvsSteamViewModel
                .setNvsSteamData(
                    WeakReference(activity.activity as AppCompatActivity),
                    playRecreateEdit,
                    activity.currentTab == 4,
                    activity.currentTab == 4
                ) {
                    loadFxConfigAndObserve(activity)
                }
            activity.setupCurrentTab()
        } else if (playRecreateEditStateData.isError) {
            Global.getMainThreadHandler().removeCallbacks(timeoutTask)
            loadingDialog.dismiss()
            LogUtil.i(activity.tag9, "error:" + playRecreateEditStateData.error)
            ToastUtil.showToast(playRecreateEditStateData.error)
        }
    }

    companion object {
        /**
         * Caption data goes in the second history slot and title data in the first, each with the
         * last flag false.
         */
        private fun loadFxConfigAndObserve(activity: VideoSecondRationActivity) {
            activity.viewModel.addVideoHistory(false)
            activity.viewModel
                .addHistory(null, activity.nvsSteamViewModel.captionData, 0L, null, null, null, null, null, null, false)
            activity.viewModel
                .addHistory(
                    activity.nvsSteamViewModel.titleData,
                    null,
                    0L,
                    null,
                    null,
                    null,
                    null,
                    null,
                    null,
                    false
                )

            val loadSecondVideoFxConfig = activity.nvsSteamViewModel
                .loadSecondVideoFxConfig()

            loadSecondVideoFxConfig.observe(activity, FunctionObserver { data: StateData<JalleDexConfig> ->
                applyWipeOffConfig(activity, data)
            }
            )
        }

        /**
         * On success with a config, the wipe-off config is stored on the caption UI, pushed to the
         * stream view model and recorded in the sixth history slot, while a success with no config
         * skips those steps. Success and error both end with a history entry whose last flag is
         * true; a loading state adds nothing.
         */
        private fun applyWipeOffConfig(activity: VideoSecondRationActivity, data: StateData<JalleDexConfig>) {
            if (data.isSuccess) {
                val jalleDexConfig = data.data as JalleDexConfig?
                if (jalleDexConfig != null) {
                    activity.wipeOffCaptionUI
                        .blurConfig2 = jalleDexConfig!!.videoWipeOffConfig
                    activity.nvsSteamViewModel
                        ?.updateWipeOff(activity.wipeOffCaptionUI.blurConfig2, true)
                    activity.viewModel
                        .addHistory(
                            null, null, 0L, null, null, jalleDexConfig!!.videoWipeOffConfig,
                            null, null, null, false
                        )
                }
                activity.viewModel.addHistory(null, null, 0L, null, null, null, null,
                    null, null, true)
            } else if (data.isError) {
                activity.viewModel
                    .addHistory(null, null, 0L, null, null, null, null,
                        null, null, true)
            }
        }
    }
}
