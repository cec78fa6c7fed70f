/*
 * Binds a list of music request items to rows that show each entry's name, duration, cover,
 * selection and play state. A first item whose name and url are both empty gets the upload layout
 * instead of the normal row. A single MediaPlayer previews the items, and playingPosition with
 * playingName decide which row shows the pause icon. Select, delete, upload and extract clicks
 * reach the music panel only through musicPanel.ref, so they do nothing until musicPanel is
 * assigned. Any state change calls notifyDataSetChanged, which rebinds every row and re-attaches
 * listeners with fresh positions.
 */
package app.music.adapter

import R.ScreenUtil

import android.app.Activity
import android.graphics.Color
import android.media.MediaMetadataRetriever
import android.media.MediaPlayer
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.fragment.app.FragmentTransaction
import androidx.recyclerview.widget.RecyclerView
import app.util.ClickDebouncer
import app.editor2.ConfirmDialogFragment
import app.editor2.MusicSetValueHolder
import app.editor2.Mp3PickCallback
import app.editor2.MusicSetHolder
import app.editor2.Constants
import app.editor2.AudioExtractCallback
import R.ToastUtil
import R.CommonUtils
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.MusicRequestItemBean
import com.syvavan.imageloader.ThunderImageLoader
import com.luck.picture.lib.basic.PictureSelector
import com.noober.background.drawable.DrawableCreator
import java.io.File

class MusicListAdapter(context: FragmentActivity, data: List<MusicRequestItemBean>) :
    RecyclerView.Adapter<ExtractItemHolder>() {
    /**
     * While this is null, tapping select only moves the highlight, and delete, upload and extract
     * taps are ignored.
     */
    var musicPanel: MusicSetHolder? =null
    private val activity: Activity = context
    private var items: List<MusicRequestItemBean> = data

    private val typeEmpty = 1
    private val typeItem = 2


    /**
     * One player is shared by all rows, so starting a preview in one row replaces whatever another
     * row was playing.
     */
    val player = MediaPlayer()
    /**
     * -1 means nothing is playing; together with playingName it marks the row whose icon shows
     * pause.
     */
    var playingPosition = -1
    private var playingName = ""

    init {
        // When a preview ends, the play state is cleared and all rows are redrawn so the pause
        // icon returns to play.
        player.setOnCompletionListener {
            playingPosition = -1
            playingName = ""
            notifyDataSetChanged()
        }
    }

    override fun getItemCount(): Int {
        return items.size
    }


    override fun getItemViewType(position: Int): Int {
        // Only position 0 can be the empty type; for example, an item with name "" and url null is
        // typeEmpty at index 0 but typeItem at index 3.
        return if (position == 0 && items[position].name.isNullOrEmpty() && items[position].url.isNullOrEmpty()) {
            typeEmpty
        } else {
            typeItem
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ExtractItemHolder {
        val itemView: View
        if (viewType == typeItem){
            itemView =
                LayoutInflater.from(parent.context).inflate(ModuleResources.layout.layout_music_list_new_item, parent, false)

        }else{
            itemView =
                LayoutInflater.from(parent.context).inflate(ModuleResources.layout.layout_music_upload_item, parent, false)

        }
        // Forces full width and wrap-content height, whatever parameters the inflated layout
        // carried.
        itemView.layoutParams = ViewGroup.LayoutParams(
            ViewGroup.LayoutParams.MATCH_PARENT,
            ViewGroup.LayoutParams.WRAP_CONTENT
        )
        return ExtractItemHolder(itemView)
    }

    /**
     * Starts at 0, so the first row is shown as selected before any tap.
     */
    var selectedPosition = 0


    override fun onBindViewHolder(holder: ExtractItemHolder, position: Int) {
        // Tests items[0] rather than the bound position, so every row shows its delete icon
        // exactly when the list starts with an empty entry.
        if (items[0].name.isNullOrEmpty() && items[0].url.isNullOrEmpty()) {
            holder.deleteIcon?.visibility = View.VISIBLE
        } else {
            holder.deleteIcon?.visibility = View.GONE
        }
        holder.nameText?.text = items[position].name
        // Ready-made tts text wins; otherwise the duration is read from the item's url on each
        // bind, and nothing is set when both are null.
        if (items[position].tts!= null){
            holder.timeText!!.text = items[position].tts
        }else if ((items[position].url!= null)) {
            val retriever = MediaMetadataRetriever()

            // Stays 0 when the source cannot be read or has no duration, which is displayed as
            // 00:00.
            var durationMs = 0L
            try {
                retriever.setDataSource(items[position].url)
                durationMs =
                    retriever.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION)
                        ?.toLong() ?: 0L
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                // Released in finally so the retriever is freed even when setDataSource throws.
                retriever.release()
            }

            // Example: 185000 ms gives 185 s, so 3 minutes and 5 seconds, formatted as 03:05.
            val minutes = (durationMs / 1000) / 60
            val seconds = (durationMs / 1000) % 60
            val formattedTime = String.format("%02d:%02d", minutes, seconds)
            holder.timeText?.text = formattedTime
        }

        if (selectedPosition == position) {
            holder.checkText?.text = "已选择"
            holder.checkText?.setTextColor(Color.parseColor("#FFFFFF"))
            // The 32 radius is scaled by densityDpi/160, so on a 480 dpi screen the corners are 96
            // px.
            holder.checkText?.background = DrawableCreator.Builder()
                .setCornersRadius((32 * (activity.resources.displayMetrics.densityDpi.toFloat() / 160)).toInt())
                .setSolidColor(Color.parseColor("#4F4F4F")).build()
        } else {
            holder.checkText?.text = "选择"
            // Unselected buttons take their background and text color from
            // NvModuleManager.isFilm().
            if (NvModuleManager.isFilm()){
                holder.checkText?.setBackgroundResource(ModuleResources.drawable.bg_button1)
                holder.checkText?.setTextColor(ContextCompat.getColor(activity, ModuleResources.color.white))
            }else{
                holder.checkText?.setBackgroundResource(ModuleResources.drawable.btn_selector)
                holder.checkText?.setTextColor(ContextCompat.getColor(activity, ModuleResources.color.main_text_color))
            }

        }
        // A null icon url falls back to the placeholder image; otherwise the cover is
        // center-cropped with 6 dp rounded corners.
        if (items[position].iconUrl != null) {
            ThunderImageLoader.create(holder.contentIcon)
                .loadCenterCropRound(items[position].iconUrl, ScreenUtil.dpToPx(activity, 6f))
        } else {
            holder.contentIcon?.setImageResource(ModuleResources.mipmap.ic_filter_none)
        }
        // Both index and name must match, so a row that moved to the playing index still shows
        // play unless its name also matches.
        if (playingPosition == position && playingName == items[position].name) {
            holder.voiceStatusIcon?.setImageResource(ModuleResources.mipmap.ic_bgm_pause_green)
        } else {
            holder.voiceStatusIcon?.setImageResource(ModuleResources.mipmap.ic_bgm_play_green)
        }

        // Tapping an already selected row does nothing; position is the one captured at this bind.
        holder.checkText?.setOnClickListener {
            if (selectedPosition != position) {
                selectedPosition = position
                musicPanel?.let {
                    // Both name and url are asserted non-null here, so selecting an item without
                    // them throws.
                    val mName = items[position].name!!
                    val mUrl = items[position].url!!
                    //下载地址

                    val mMax = app.model2.Constants.mCurMusicVolume
                    it.ref.saveBgmConfig(mName, mUrl, mMax)

                    val needDownload: Boolean
                    // Remote urls are looked up in ref.cacheDir under the md5 of the url plus
                    // ".mp3"; other urls are treated as a local path. A download is requested
                    // whenever that file is missing.
                    if (mUrl.startsWith("http")) {
                        val cacheFile = File(
                            it.ref.cacheDir.toString() + "/" + CommonUtils.md5(mUrl) + ".mp3"
                        )
                        needDownload = !cacheFile.exists()
                    } else {
                        val file = File(mUrl)
                        needDownload = !file.exists()
                    }
                    if (needDownload) {
                        it.ref.downloadMusic(mUrl)
                    }



                    // Background music is switched on only if it was off, and
                    // updateAllCheckStyle(true) runs only in that case.
                    if (!it.ref.isBgmOn) {
                        it.ref.isBgmOn = true
                        it.ref.updateAllCheckStyle(true)
                    }


                }

                // Full refresh so that the previously selected row loses its highlight.
                notifyDataSetChanged()
            }
        }
        holder.voiceStatusIcon?.setOnClickListener {
            // While playing, tapping the same row stops it and sets -1, and tapping another row
            // starts that row's url. When the player is not playing, the tapped row always starts.
            if (player.isPlaying) {
                player.stop()
                player.reset()
                // The index is set even when the url is null and nothing starts.
                playingPosition = if (playingPosition != position) {
                    items[position].url?.let { url ->
                        playUrl(url)
                    }
                    position
                } else {
                    -1
                }
                if (playingPosition != -1) {
                    playingName = items[position].name.toString()
                } else {
                    playingName = ""
                }
            } else {
                items[position].url?.let { url ->
                    playUrl(url)
                }
                playingPosition = position
                playingName = items[position].name.toString()
            }
            notifyDataSetChanged()
        }
        // Delete is offered only for urls that do not start with "http"; a null url also makes the
        // check false, so no dialog opens.
        holder.deleteIcon?.let { deleteIcon ->
            ClickDebouncer.setDebouncedClickListener(500L, {
                if (musicPanel!=null){
                    if (items[position].url?.startsWith("http") == false){
                        var fragmentTransaction: FragmentTransaction =
                            musicPanel!!.ref.requireActivity().supportFragmentManager.beginTransaction()

                        val myFragment: Fragment? =
                            musicPanel!!.ref.requireActivity().supportFragmentManager.findFragmentByTag("ConfirmDialog")
                        // Any dialog still tagged "ConfirmDialog" is removed in the same
                        // transaction, so only one confirmation is shown.
                        if (myFragment != null) {
                            fragmentTransaction.remove(myFragment)
                        }

                        fragmentTransaction.addToBackStack(null)

                        val confirmDialog: ConfirmDialogFragment = ConfirmDialogFragment()
                        confirmDialog.show(fragmentTransaction, "ConfirmDialog")

                        // listener for the dialog's delete action
                        val confirmCallback = MusicSetValueHolder(musicPanel!!.ref, position)
                        // MusicSetValueHolder receives the panel and this row's position.
                        confirmDialog.callback = confirmCallback
                    }
                }

            }, deleteIcon)
        }

        holder.uploadView?.let { uploadView ->
            ClickDebouncer.setDebouncedClickListener(500L, {
                if (musicPanel!=null){
                // A list of exactly 21 entries blocks the picker and shows the limit toast; any
                // other size opens the single-audio picker.
                if(musicPanel!!.ref.recommendList.size==21){
                    ToastUtil.showToast("本地音乐最多支持20个音频")

                }else{
                    // 3: audio, selection mode 1: single
                    PictureSelector.create(musicPanel!!.ref.requireActivity())
                        .openGallery(3)
                        .setImageEngine(Constants)
                        .isDisplayCamera(false).setSelectionMode(1)
                        .forResult(Mp3PickCallback(musicPanel!!.ref))
                }
                }
            }, uploadView)
        }
        holder.extractLayout?.let { extractLayout ->
            ClickDebouncer.setDebouncedClickListener(500L, {
                if (musicPanel!=null){
                    // Uses the same 21-entry check as upload, but opens the video picker and hands
                    // the result to AudioExtractCallback.
                    if(musicPanel!!.ref.recommendList.size==21){
                        ToastUtil.showToast("本地音乐最多支持20个音频")
                    }else{
                        // 2: video, selection mode 1: single
                        PictureSelector.create(musicPanel!!.ref.requireActivity())
                            .openGallery(2)
                            .setImageEngine(Constants)
                            .isDisplayCamera(false).setSelectionMode(1)
                            .forResult(AudioExtractCallback(musicPanel!!.ref))
                    }

                }
            }, extractLayout)
        }
    }

    /**
     * Resets first so setDataSource is valid whatever state the player is in; playback starts in
     * the prepared callback, and any failure is only logged, leaving callers' play state
     * unchanged.
     */
    private fun playUrl(url: String) {
        try {
            player.reset()
            player.setDataSource(url)
            player.prepareAsync()
            player.setOnPreparedListener {
                it.start()
            }
        } catch (e: Exception) {
            Log.e("MusicListAdapter", "Error playing audio: ${e.message}")
        }
    }


}
