/*
 * Lists text-to-speech voices with avatar and name, marking the selected voice and, in film mode,
 * a play or pause button. A tap selects that voice and toggles preview playback through the shared
 * media player. The fields selectedName and playing hold the state that every row reads when it is
 * rebound.
 */
package app.clip.ui2

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.core.content.ContextCompat
import com.bumptech.glide.Glide
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.TtsVoiceBean
import com.cynevel.lib.module.media.MediaPlayManger
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder

class VoiceActorAdapter  : CommonAdapter<Any>() {

/**
     * 当前选中的角色
     */
    var selectedVoice: TtsVoiceBean? = null
    /**
     * Rows are matched to the selection by this name rather than by object, so two voices with the
     * same name both show as selected.
     */
    var selectedName : String = ""

    /**
     * 当前播放状态
     */
    var playing: Boolean = false

    override fun getItemView(position: Int): Any = R.layout.item_voice_selection

    override fun onItemViewConvert(holder: CommonViewHolder?, t: Any?, position: Int) {
        bindVoice(holder, t as TtsVoiceBean?)
    }


    /**
     * 声音详情布局
     */
    fun bindVoice(holder: CommonViewHolder?, ttsVoiceBean: TtsVoiceBean?) {
        if (holder == null || ttsVoiceBean == null) return
        val ivVoiceActorAvatar = holder.getView(R.id.ivVoiceActorAvatar) as ImageView
        Glide.with(context).load(ttsVoiceBean.avatar).into(ivVoiceActorAvatar)
        val tvVoiceActorName = holder.getView(R.id.tvVoiceActorName) as TextView?
        tvVoiceActorName?.text = ttsVoiceBean.name
        val tvPermissionExplanation = holder.getView(R.id.tvPermissionExplanation) as TextView?
        val btnListen = holder.getView(R.id.btnListen) as ImageView
        // An empty selectedName only matches a voice whose name is also empty.
        if (ttsVoiceBean.name == selectedName) {
            tvPermissionExplanation?.setTextColor(ContextCompat.getColor(context, R.color.color_FFD78D))
            // The avatar frame and listen button change only in film mode; otherwise only the text
            // colour shows the selection.
            if (NvModuleManager.isFilm()) {
                ivVoiceActorAvatar.setBackgroundResource(R.mipmap.icon_fram)
                btnListen.visibility = View.VISIBLE
                if (playing) {
                    btnListen.setImageResource(R.mipmap.icon_voice_setting_pause)
                } else {
                    btnListen.setImageResource(R.mipmap.icon_voice_setting_listener)
                }
            }
        } else {
            if (NvModuleManager.isFilm()) {
                // Resets the frame and hides the button because recycled rows may still carry the
                // selected look.
                ivVoiceActorAvatar.setBackgroundResource(0)
                btnListen.visibility = View.GONE
            }
            tvPermissionExplanation?.setTextColor(ContextCompat.getColor(context, R.color.white))
        }
        holder.itemView?.setOnClickListener {
            selectedName = ttsVoiceBean.name
            selectedVoice = ttsVoiceBean
            // 暂停或播放音频
            if (MediaPlayManger.getInstance().isPlaying) {
                MediaPlayManger.getInstance().pause()
                playing = false
                // Rebinds every row so the old and new selection and the play icon all refresh
                // together.
                notifyDataSetChanged()
                return@setOnClickListener
            }

            // 播放音频
            playing = true
            // The playing flag is set without checking that playback actually starts.
            MediaPlayManger.getInstance().play(ttsVoiceBean.url)
            notifyDataSetChanged()
        }
    }
}
