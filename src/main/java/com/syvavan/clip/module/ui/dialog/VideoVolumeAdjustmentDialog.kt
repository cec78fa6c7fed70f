/*
 * Full-screen panel with sliders for a clip's original sound volume and its background-music
 * volume. onCreate runs initView, initData and initEvent in that order: the sliders get their
 * range and colours, then their positions from CacheConfig, and only then the seek listeners,
 * which receive this dialog. The background-music level is looked up per track by the bgmInfo play
 * URL.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.content.res.ColorStateList
import android.view.LayoutInflater
import androidx.core.content.ContextCompat
import app.clip.ui.BgmVolumeSeekListener
import app.clip.ui.SoundVolumeSeekListener
import app.clip.ui.VolumeListener
import com.syvavan.clip.module.R
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.BgmInfoWrapper
import com.syvavan.clip.module.databinding.DialogVideoVolumeAdjustmentBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import R.CacheConfig

/**
 * 视频音量调整pop
 */
class VideoVolumeAdjustmentDialog(var bgmInfo: BgmInfoWrapper?, context: Context) :
    BaseViewBindFullDialog<DialogVideoVolumeAdjustmentBinding>(context) {

    var onVolumeChangeListener: VolumeListener? = null

    override fun initData() {
        viewBinding?.run {
            val soundVolume = CacheConfig.getSoundVolume()
            // Maps the stored volume to the 0–10 slider by multiplying by 10/4 and truncating; for
            // example, a stored 2 gives progress 5, and 4 gives the max of 10.
            seekBar2.progress = (soundVolume * 10 / 4).toInt()

            // A null bgmInfo or play URL falls back to an empty string, so the lookup still runs.
            val playUrl = bgmInfo?.playUrl ?: ""
            val bgmVolume = CacheConfig.getBgmVolume(playUrl)
            seekBar3.progress = (bgmVolume * 10 / 4).toInt()
        }
    }

    override fun initEvent() {
        viewBinding?.run {
            flRoot.setOnClickListener {
                dismiss()
            }
            ivClose.setOnClickListener {
                dismiss()
            }
            ivConfirm.setOnClickListener {
                // Confirm only dismisses, the same as close and a root tap; nothing else is
                // applied here.
                dismiss()
            }
            // The listeners are attached after initData has set the progress, so those initial
            // assignments do not reach them.
            seekBar2.setOnSeekBarChangeListener(SoundVolumeSeekListener(this@VideoVolumeAdjustmentDialog))
            seekBar3.setOnSeekBarChangeListener(BgmVolumeSeekListener(this@VideoVolumeAdjustmentDialog))
        }
    }

    override fun initView() {
        viewBinding?.let {
            it.seekBar1.setType(1)
            it.seekBar2.setType(1)
            it.seekBar3.setType(1)
            // Only the two volume sliders get a max of 10; seekBar1 gets only its type here.
            it.seekBar2.max = 10
            it.seekBar3.max = 10

            //是否是微电影
            if (NvModuleManager.isFilm()) {
                // Film mode uses the primary4 colour and the second circle thumb; other modes use
                // color_25C1FF and the first thumb, applied the same way to both volume sliders.
                ContextCompat.getColor(context, R.color.primary4)
                    .run {

                        it.seekBar2.progressTintList = ColorStateList.valueOf(this)
                        it.seekBar3.progressTintList = ColorStateList.valueOf(this)

                        it.seekBar2.thumb =
                            ContextCompat.getDrawable(context, R.drawable.drawable_circle_similarity2)
                        it.seekBar3.thumb = ContextCompat.getDrawable(context, R.drawable.drawable_circle_similarity2)

                    }
            } else {
                ContextCompat.getColor(context, R.color.color_25C1FF)
                    .run {
                        it.seekBar2.progressTintList = ColorStateList.valueOf(this)
                        it.seekBar3.progressTintList = ColorStateList.valueOf(this)

                        it.seekBar2.thumb =
                            ContextCompat.getDrawable(context, R.drawable.drawable_circle_similarity)
                        it.seekBar3.thumb =
                            ContextCompat.getDrawable(context, R.drawable.drawable_circle_similarity)

                    }
            }
        }
    }

    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun getRootViewBind(): DialogVideoVolumeAdjustmentBinding? {
        return DialogVideoVolumeAdjustmentBinding.inflate(LayoutInflater.from(context))
    }
}
