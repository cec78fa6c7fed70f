/*
 * Lays the given clips end to end and stores them as the view model's draft image list. It then
 * saves the draft to localPath and posts success, with loading posted first. cartoonDraft must be
 * non-null.
 */
package app.elimination2

import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.module.hotmontage.HotMontageViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData

internal class SaveDraftLambda(
    private val stateLiveData: StateLiveData<Boolean>,
    private val clipList: List<CartoonImgClip>,
    private val viewModel: HotMontageViewModel,
    private val localPath: String
) {

    suspend fun run() {
        stateLiveData.postLoading()
        var start = 0.0
        // Each clip starts at the sum of the earlier durations, so durations 2 and 3 give ranges
        // 0–2 and 2–5.
        for (cartoonImgClip in clipList) {
            cartoonImgClip.start = start
            cartoonImgClip.end = start + cartoonImgClip.duration
            start += cartoonImgClip.duration.toDouble()
        }
        viewModel.cartoonDraft!!.imgList = clipList.toMutableList()
        viewModel.saveVideoDataToLocal(localPath, viewModel.cartoonDraft!!)
        stateLiveData.postSuccess(true)
    }
}
