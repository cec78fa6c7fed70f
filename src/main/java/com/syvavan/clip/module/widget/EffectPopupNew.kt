/*
 * Bottom popup for choosing a keyframe effect, with two tabs, single and loop, that share one
 * horizontal list. Both keyframe lists load asynchronously from VideoEditingBinder. Each arrival
 * redraws the list for the current tab and scrolls near the item whose id equals effectId. The
 * confirm button passes effectId and the chosen tab type to the EffectApplier and closes the
 * popup. The duration seek bar starts from the duration passed in, and DurationSeekListener
 * handles its changes.
 */
package com.syvavan.clip.module.widget

import R.Logger
import app.editor2.DurationSeekListener
import app.editor2.EffectPopupHolder
import app.clip.glue.EffectApplier
import app.music.adapter.EffectAdapter
import app.video.editing.VideoEditingBinder
import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigBean
import com.lxj.xpopup.core.BottomPopupView

class EffectPopupNew(
    val activity: FragmentActivity,
    var effectId: Int,
    val duration: Double,
    val listener: EffectApplier
) : BottomPopupView(activity) {

    /**
     * In the progress formula in onCreate, durationStep is the duration that maps to progress
     * maxProgress, so 0.6 gives progress 4.
     */
    val durationStep = 0.6
    val durationUnit = 0.1
    val maxProgress = 4

    /**
     * 1 selects the single-effect tab and 2 the loop tab; the value is passed to applyEffect on
     * confirm.
     */
    private var effectType = 1
    private var adapter: EffectAdapter? = null
    /**
     * Filled by onKeyframesLoaded; the single list also gets a leading entry whose id is -1.
     */
    private val singleEffects = mutableListOf<KeyframesConfigBean>()
    private val loopEffects = mutableListOf<KeyframesConfigBean>()

    private lateinit var mRecyclerView: RecyclerView
    private lateinit var tvSingleEffect: TextView
    private lateinit var tvLoopEffect: TextView
    private lateinit var seekBarDuration: AppCompatSeekBar
    lateinit var tvDurationDes: TextView

    override fun getImplLayoutId(): Int = R.layout.popup_effect_new

    override fun onCreate() {
        super.onCreate()
        findViewById<View>(R.id.frame_tick).setOnClickListener { onConfirmClick(this, it) }
        tvSingleEffect = findViewById(R.id.tv_single_effect)
        tvLoopEffect = findViewById(R.id.tv_loop_effect)
        seekBarDuration = findViewById(R.id.seekBar_duration)
        tvDurationDes = findViewById(R.id.tv_duration_des)

        tvSingleEffect.setOnClickListener { onSingleClick(this, it) }
        tvLoopEffect.setOnClickListener { onLoopClick(this, it) }

        mRecyclerView = findViewById(R.id.recycler)
        adapter = EffectAdapter(activity)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        mRecyclerView.layoutManager = layoutManager
        mRecyclerView.adapter = adapter
        adapter?.onEffectSelectListener = EffectPopupHolder(this)

        seekBarDuration.max = maxProgress
        seekBarDuration.setOnSeekBarChangeListener(DurationSeekListener(this))
        Logger.debug("duration duration : $duration")
        // Maps duration to progress as maxProgress minus the tenths above durationStep, so a
        // longer duration gives lower progress: 1.0 gives 4 - (10 - 6) = 0, and 0.6 gives 4.
        seekBarDuration.progress = (maxProgress - (duration * 10 - durationStep * 10)).toInt()
        // Ids below 6 other than -1 open the loop tab, so an id of 3 gives 2, while -1 or 8 give
        // the single tab.
        effectType = if (effectId < 6 && effectId != -1) 2 else 1

        // Both types are requested together. Whichever arrives first triggers refreshSelection,
        // and the later one redraws the list again.
        loadKeyframes(1)
        loadKeyframes(2)
    }

    companion object {
        /**
         * Reports the current effectId and tab type, then closes the popup.
         */
        private fun onConfirmClick(popup: EffectPopupNew, view: View) {
            popup.listener.applyEffect(popup.effectId, popup.effectType)
            popup.dismiss()
        }

        /**
         * An empty list leaves the previous contents untouched. A non-empty list replaces the old
         * one, and the single list is prefixed with a placeholder whose id is -1, so an effectId
         * of -1 selects index 0 there.
         */
        private fun onKeyframesLoaded(keyframeType: Int, popup: EffectPopupNew, list: List<KeyframesConfigBean>) {
            if (list.isNotEmpty()) {
                if (keyframeType == 1) {
                    popup.singleEffects.clear()
                    popup.singleEffects.add(KeyframesConfigBean(-1, "", 1, 5, "无关键帧", 1))
                    popup.singleEffects.addAll(list)
                } else {
                    popup.loopEffects.clear()
                    popup.loopEffects.addAll(list)
                }
                popup.refreshSelection()
            }
        }

        private fun onSingleClick(popup: EffectPopupNew, view: View) {
            popup.effectType = 1
            popup.refreshSelection()
        }

        private fun onLoopClick(popup: EffectPopupNew, view: View) {
            popup.effectType = 2
            popup.refreshSelection()
        }
    }

    private fun loadKeyframes(keyframeType: Int) {
        VideoEditingBinder.observeKeyframeConfig(context as Activity, keyframeType) { list ->
            onKeyframesLoaded(keyframeType, this, list.filterIsInstance<KeyframesConfigBean>())
        }
    }

    /**
     * Highlights the active tab label, swaps the adapter's items to that tab's list and selects
     * the index whose id equals effectId, or -1 when none matches. The scroll targets the position
     * two items past the selection.
     */
    private fun refreshSelection() {
        val selectPosition = if (effectType == 1) {
            tvSingleEffect.setTextColor(Color.parseColor("#FFFFFFFF"))
            tvLoopEffect.setTextColor(Color.parseColor("#80FFFFFF"))
            adapter?.items = singleEffects
            adapter?.notifyDataSetChanged()
            singleEffects.indexOfFirst { it.id == effectId }
        } else {
            tvSingleEffect.setTextColor(Color.parseColor("#80FFFFFF"))
            tvLoopEffect.setTextColor(Color.parseColor("#FFFFFFFF"))
            adapter?.items = loopEffects
            adapter?.notifyDataSetChanged()
            loopEffects.indexOfFirst { it.id == effectId }
        }
        Logger.debug("selectPosition : $selectPosition")
        adapter?.selectedPosition = selectPosition
        adapter?.notifyDataSetChanged()
        mRecyclerView.smoothScrollToPosition(selectPosition + 2)
    }
}
