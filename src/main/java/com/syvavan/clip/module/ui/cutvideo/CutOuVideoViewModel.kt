/*
 * Lets the user pick a video for the cut-out activity and returns a StateLiveData at once, which
 * the picker callback later fills with the chosen path or an error.
 */
package com.syvavan.clip.module.ui.cutvideo

import app.filetransfer.MediaPicker
import com.syvavan.clip.module.ui.secondreation.CutOutVideoActivity
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import com.cynevel.lib.utils.LogUtil
import java.lang.ref.WeakReference

class CutOuVideoViewModel : BaseViewModel() {
    val TAG="cutOuVideoViewModel"
    fun openVideoChose(weakReference: WeakReference<CutOutVideoActivity>):
            StateLiveData<String>{
        val pathLiveData:StateLiveData<String>
                = StateLiveData()
        try {
            // If the weak reference has been cleared, `!!` throws; the catch below then posts the
            // failure error instead of the picker ever opening.
            MediaPicker.pickVideo(weakReference.get()!!){
                LogUtil.i(TAG,"it = ${it}")
                // A null pick result is posted as error code -1 and never reaches the success
                // branch.
                if (it == null) {
                    pathLiveData.postError(-1,"未选择视频")
                    return@pickVideo
                }

                pathLiveData.postSuccess(it?.path.toString())
            }
        }catch (e:java.lang.Exception){
            e.printStackTrace()
            pathLiveData.postError(-1,"视频选择失败")
        }
        return pathLiveData
    }



}
