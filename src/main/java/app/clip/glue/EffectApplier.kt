/*
 * Saves the chosen effect id for the current draft in MMKV and then applies it. Type 1 maps the id
 * to an image-effect index. Any other type picks a preset group of indexes from
 * CartoonEffectHelper and hands them to the activity. Both paths then push a history step and
 * dismiss the effect popup held in the shared reference.
 */
package app.clip.glue

import app.subtitle.CartoonEffectHelper
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.syvavan.clip.module.widget.EffectPopupNew
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import kotlin.jvm.internal.Ref

class EffectApplier(val activity: VideoEditingAct, val popupRef: Ref.ObjectRef<EffectPopupNew?>){
    fun applyEffect(effectId: Int, effectType: Int) {
        val effectKey: String = "effectId_" + activity.draftBean.taskId
        // The chosen effect id is stored as JSON under effectId_<taskId> before either branch runs.
        MMKV.defaultMMKV().encode(effectKey, Gson().toJson(effectId))
        if (effectType == 1) {
            val videoTrack = CartoonEffectHelper.videoTrack
            var index = -1
            // Effect ids 6 to 11 map to indexes 3, 2, 1, 0, 4, 5; any other id keeps -1.
            when (effectId) {
                6 -> index = 3
                7 -> index = 2
                8 -> index = 1
                9 -> index = 0
                10 -> index = 4
                11 -> index = 5
            }
            VideoEditingAct.applyImageEffect(activity, index)
        } else {
            // The Runnable runs at once on the calling thread, so the group is applied before the
            // history push below.
            Runnable { applyEffectGroup(effectId, activity) }.run()
        }
        activity.pushHistory(true)
        popupRef.element?.dismiss()
    }
    companion object{
        private fun applyEffectGroup(i: Int, activity: VideoEditingAct) {
            val videoTrack = CartoonEffectHelper.videoTrack
            // Ids 1 to 5 choose a preset group; any other id yields an empty array.
            val idx = when (i) {
                1 -> CartoonEffectHelper.pairZero
                2 -> CartoonEffectHelper.pairTwo
                3 -> CartoonEffectHelper.pairFour
                4 -> CartoonEffectHelper.combinedTwo
                5 -> CartoonEffectHelper.combinedFour
                else -> arrayOf<Int>()
            }
            activity.applyEffectsToImages(idx)
        }
    }
}
