/*
 * Lets the user pick a TTS voice and a volume for a voiceover, then returns the result through
 * onVoiceSelectedListener. Voices and the existing voiceover can be passed in before or after the
 * view is built. setTTSData and setVoiceover store their values and also push them into the
 * adapter once it exists. The stored voiceover volume runs 0..20 and the seek bar runs 0..100, so
 * values are scaled by 5 going in and by 20/100 coming out. Closing the dialog by any route stops
 * MediaPlayManger playback.
 */
package com.syvavan.clip.module.ui.secondreation.dialog

import app.clip.ui2.VoiceActorAdapter
import app.clip.ui2.VolumeSeekBarListener

import android.content.Context
import android.content.DialogInterface
import android.view.LayoutInflater
import android.view.View

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView

import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.syvavan.clip.module.bean.Voiceover
import com.syvavan.clip.module.databinding.DialogCharacterVoiceSettingBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import com.cynevel.lib.module.media.MediaPlayManger

/**
 * 人声音色设置对话框
 * 用于设置配音的人物音色和音量
 */
class CharacterVoiceSettingDialog(context: Context) : BaseViewBindFullDialog<DialogCharacterVoiceSettingBinding>(context) {

    /**
     * Kept so that voices given before initView can still reach the adapter when it is created.
     */
    private var ttsVoices: MutableList<TtsVoiceBean>? = null
    var voiceSelectionAdapter: VoiceActorAdapter? = null
    private var voiceover: Voiceover? = null
    var onVoiceSelectedListener: Function1<Voiceover?, Unit>? = null

    override fun initData() {
        // 语言列表，当前未使用
        listOf("英语", "日语", "中文", "法语", "西班牙语")
    }

    override fun initEvent() {
        if (viewBinding == null) {
            return
        }

        // Range 0..100 starting at the voiceover's volume, or 50 without one. The player volume is
        // set to match so the sound matches the thumb before any drag.
        viewBinding!!.seekBarVolume.setMax(100)
        // A voiceover volume of 8 starts the bar at 40 and the player at 0.4. A missing voiceover
        // or a volume of 0 falls back to 50.
        val startProgress = voiceover?.volume?.takeIf { it > 0 }?.times(5) ?: 50
        viewBinding!!.seekBarVolume.setProgress(startProgress)
        MediaPlayManger.getInstance().setVolume(startProgress / 100f)

        viewBinding!!.seekBarVolume.setOnSeekBarChangeListener(VolumeSeekBarListener(this))

        viewBinding!!.clRoot.setOnClickListener(this::onRootClick)
        viewBinding!!.ivCancelIcon.setOnClickListener(this::onCancelIconClick)
        viewBinding!!.btnConfirm.setOnClickListener(this::onConfirmClick)
        // Every dismiss path, including confirm, ends the voice preview through this listener.
        addDismissListener(this::stopPreviewOnDismiss)
    }

    override fun initView() {
        if (viewBinding == null) {
            return
        }

        voiceSelectionAdapter = VoiceActorAdapter()
        viewBinding?.rvVoiceRoleSelection?.setLayoutManager(LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false))
        viewBinding?.rvVoiceRoleSelection?.setAdapter(voiceSelectionAdapter)

        // Voices passed to setTTSData before the view existed are applied here. An empty list
        // leaves no voice selected.
        if (ttsVoices != null) {
            voiceSelectionAdapter!!.setDataList(ttsVoices!!.toMutableList<Any>())
            voiceSelectionAdapter?.selectedVoice =ttsVoices?.getOrNull(0)
            voiceSelectionAdapter!!.notifyDataSetChanged()
        }
        setVoiceover(voiceover)

        if (NvModuleManager.isFilm()) {
            viewBinding!!.seekBarVolume.thumb = ContextCompat.getDrawable(context, R.drawable.drawable_circle_similarity2)
            viewBinding!!.seekBarVolume.progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_seekbar_progress_drawable4)
            viewBinding!!.btnConfirm.setBackgroundResource(R.drawable.bg_radius_purple_cyan_gradient_d3)
        } else {
            viewBinding!!.seekBarVolume.thumb = ContextCompat.getDrawable(context, R.drawable.drawable_circle_primary)
            viewBinding!!.seekBarVolume.progressDrawable = ContextCompat.getDrawable(context, R.drawable.bg_seekbar_progress_drawable3)
            viewBinding!!.btnConfirm.setBackgroundResource(R.drawable.bg_radius_deep_primary_d8)
        }
    }

    /**
     * initView runs before initEvent, so setVoiceover may set the bar's progress first. initEvent
     * then sets the start value again by the same rule.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun getRootViewBind(): DialogCharacterVoiceSettingBinding {
        return DialogCharacterVoiceSettingBinding.inflate(LayoutInflater.from(context))
    }

    /**
     * Null input is ignored, so earlier data is kept. The first voice becomes selected, and an
     * empty list leaves nothing selected.
     */
    fun setTTSData(data: MutableList<TtsVoiceBean>?) {
        if (data == null) {
            return
        }
        ttsVoices = data
        voiceSelectionAdapter?.setDataList(data.toMutableList<Any>())
        voiceSelectionAdapter?.selectedVoice = ttsVoices?.getOrNull(0)
        voiceSelectionAdapter?.notifyDataSetChanged()
    }

    fun setVoiceover(voiceover: Voiceover?) {
        this.voiceover = voiceover
        if (voiceSelectionAdapter != null) {
            voiceSelectionAdapter?.selectedName = voiceover?.name.orEmpty()
        }
        // A volume of 0 or less leaves the bar where it is instead of moving it to 0.
        voiceover?.volume?.takeIf { it > 0 }?.let { viewBinding?.seekBarVolume?.progress = it * 5 }
        voiceSelectionAdapter?.notifyDataSetChanged()
    }

    private fun onRootClick(view: View?) {
        dismiss()
    }

    private fun onCancelIconClick(view: View?) {
        dismiss()
    }

    /**
     * The dialog closes first. With no selected voice, the listener is never called.
     */
    private fun onConfirmClick(view: View?) {
        dismiss()

        val selectedVoice = voiceSelectionAdapter?.selectedVoice ?: return
        if (voiceover == null) {
            // A new Voiceover is created when none was set, and only type, url, avatar and volume
            // are filled from the selection.
            voiceover = Voiceover("", "", "", 0, 0, "")
        }
        voiceover?.type = selectedVoice.type
        voiceover?.url = selectedVoice.url
        voiceover?.avatar = selectedVoice.avatar
        // Turns bar progress back into the 0..20 scale: progress 40 gives 40/100*20 = 8, and the
        // result is truncated to an integer.
        voiceover?.volume = (viewBinding!!.seekBarVolume.progress / 100f * 20).toInt()
        onVoiceSelectedListener?.invoke(voiceover)
    }

    private fun stopPreviewOnDismiss(di: DialogInterface?) {
        MediaPlayManger.getInstance().stop()
    }
}
