/*
 * A full-screen dialog with three subtitle actions (modify, recognize, remove), where tapping the
 * back button or the root view only closes it. Each action reaches the host by casting
 * onSubtitleListener to ModelHolder and working on its source. Modify and remove pass a feature
 * code to the source's editing activity, while recognize first checks the subtitle timeline
 * adapter. onCreate wires the clicks through initEvent after super.onCreate, and every action
 * handler ends in dismiss.
 */
package com.syvavan.clip.module.ui.deduplicationedit

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import app.landalix.ModelHolder
import app.landalix.ModelSource
import app.editing.callback.EditFeature
import R.ToastUtil
import com.syvavan.clip.module.databinding.DialogSubtitleAdjustmentBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import com.cynevel.lib.utils.LogUtil

/**
 * 字幕调整弹窗
 */
class SubtitleAdjustmentDialog constructor(context: Context) : BaseViewBindFullDialog<DialogSubtitleAdjustmentBinding>(context) {

    /**
     * 字幕操作监听
     */
    public var onSubtitleListener: ModelSource? = null

    /**
     * 初始化数据
     */
    override fun initData() {
    }

    /**
     * 初始化视图
     */
    override fun initView() {
    }

    /**
     * 初始化事件
     */
    override fun initEvent() {
        // With a null viewBinding this block is skipped, so no click listeners are set and none of
        // the entries respond.
        viewBinding?.apply {
            //根视图点击事件
            rootView.setOnClickListener {
                onRootClick(it)
            }
            //返回
            ivBack.setOnClickListener {
                onBackClick(it)
            }
            //修改字幕
            llModifySubtitles.setOnClickListener {
                onModifySubtitlesClick(it)
            }
            //识别字幕
            llRecognizeSubtitles.setOnClickListener {
                onRecognizeSubtitlesClick(it)
            }
            //去除字幕
            llRemoveSubtitles.setOnClickListener {
                onRemoveSubtitlesClick(it)
            }
        }
    }

    /**
     * 关闭弹窗
     */
    private fun onRootClick(v: View) {
        dismiss()
    }

    /**
     * 点击返回
     */
    private fun onBackClick(v: View) {
        dismiss()
    }

    /**
     * 点击修改字幕
     */
    private fun onModifySubtitlesClick(v: View) {
        // Asks the host's editing activity to open the SUBTITLE feature with a null extra; a null
        // listener or editingActivity makes this a no-op, but the dialog still closes.
        onSubtitleListener?.let { (it as ModelHolder).source.editingActivity?.onBottomMenuSelected(EditFeature.SUBTITLE, null) }
        dismiss()
    }

    /**
     * 点击识别字幕
     */
    private fun onRecognizeSubtitlesClick(v: View) {
        onSubtitleListener?.apply {
            val host = (this as ModelHolder).source
            var timelineItems = host.strtAdapter?.getItems()
            // A null adapter or null list counts as no subtitles. For example, 3 items shows the
            // toast, while 0 items or a null adapter starts recognition.
            var hasSubtitles = (timelineItems!=null && timelineItems.isNotEmpty())
            if(hasSubtitles) {
                ToastUtil.showToast("已有字幕，无需识别")
            } else {
                // The logged path can print as null when the view model or draft is missing;
                // recognizeSubtitles is called either way.
                LogUtil.i(host.TAG,"识别字幕:"+host.dedupViewModel?.cartoonDraft?.localVideoPath)
                host.recognizeSubtitles()
            }
        }
        // Runs even when onSubtitleListener is null, so the tap always closes the dialog.
        dismiss()
    }

    /**
     * 点击去除字幕
     */
    private fun onRemoveSubtitlesClick(v: View) {
        // Same route as modify, but with WIPE_OFF_CAPTION as the feature code.
        onSubtitleListener?.let { (it as ModelHolder).source.editingActivity?.onBottomMenuSelected(EditFeature.WIPE_OFF_CAPTION, null) }
        dismiss()
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    override fun getRootViewBind(): DialogSubtitleAdjustmentBinding {
        return DialogSubtitleAdjustmentBinding.inflate(LayoutInflater.from(context))
    }
}
