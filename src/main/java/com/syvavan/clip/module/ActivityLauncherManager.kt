/*
 * Launches one of three editing screens for a task, passing taskId, step, token and a fixed type
 * of 1 as intent extras. Each launcher builds the intent first, then asks a newly created view
 * model whether the task has local material data through hasData. The activity is started only
 * inside that callback when it reports true; otherwise a toast says the work has no local material
 * data.
 */
package com.syvavan.clip.module

import R.ToastUtil

import android.app.Activity
import android.content.Intent

import com.syvavan.clip.module.module.hotmontage.HotMontageActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoActivity
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.syvavan.clip.module.ui.secondreation.VideoSecondRationActivity
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel

class ActivityLauncherManager {
    companion object {
        /**
         * 跳转热门仿写
         */
        fun startHotMontageActivity(activity: Activity, taskId: String, step: Int, token: String) {
            val intent = Intent(activity, HotMontageActivity::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("step", step)
            // Every launcher in this class sends type 1, so the target screens cannot tell from
            // this extra which launcher opened them.
            intent.putExtra("type", 1)
            intent.putExtra("token", token)
            // Nothing opens before the callback reports true, so callers should not assume the
            // screen is showing once this method returns.
            ShortVideoViewModel().hasData(taskId) {
                if (it) {
                    activity.startActivity(intent)
                } else {
                    ToastUtil.showToast("当前作品无本地素材数据")
                }
            }
        }

        /**
         * 跳转短视频
         */
        fun startShortVideoActivity(activity: Activity, taskId: String, step: Int, token: String) {
            val intent = Intent(activity, ShortVideoActivity::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("step", step)
            intent.putExtra("type", 1)
            intent.putExtra("token", token)
            ShortVideoViewModel().hasData(taskId) {
                if (it) {
                    activity.startActivity(intent)
                } else {
                    ToastUtil.showToast("当前作品无本地素材数据")
                }
            }
        }


        fun startVideoSecondRationActivity(
            activity: Activity, taskId: String, step: Int, token: String
        ) {
            val intent = Intent(activity, VideoSecondRationActivity::class.java)
            intent.putExtra("taskId", taskId)
            intent.putExtra("step", step)
            intent.putExtra("type", 1)
            intent.putExtra("token", token)
            // This launcher checks for data through VideoSecondRationViewModel, while the other
            // two use ShortVideoViewModel.
            VideoSecondRationViewModel().hasData(taskId) {
                if (it) {
                    activity.startActivity(intent)
                } else {
                    ToastUtil.showToast("当前作品无本地素材数据")
                }
            }
        }
    }
}
