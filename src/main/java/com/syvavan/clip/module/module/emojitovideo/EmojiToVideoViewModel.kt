/*
 * Holds the state of the emoji-to-video editor: the loaded CartoonDraft, plus emoji search
 * results, uploaded emojis and history emojis, each exposed through a StateLiveData. Loading,
 * saving and searching run in IO coroutines through launchIO from WorkInfoViewModel, and those
 * coroutines receive this view model so they can read and fill its lists. The delete methods
 * change the in-memory list first, then post it, and then persist it in the background.
 */
package com.syvavan.clip.module.module.emojitovideo

import android.util.Log
import androidx.fragment.app.FragmentActivity
import app.editor2.Constants
import app.editor3.LoadHistoryEmojiCoroutine
import app.editor3.LoadLocalEmojiCoroutine
import app.editor3.LocalMediaResultCallback
import app.editor3.replaceEmoji
import app.editor3.SaveCartoonDraftCoroutine
import app.editor3.SaveHistoryEmojiCoroutine
import app.editor3.SaveLocalEmojiCoroutine
import app.editor3.SearchEmojiCoroutine
import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel
import com.syvavan.libcore.livedata.SingleStateLiveData
import com.luck.picture.lib.basic.PictureSelector
import com.luck.picture.lib.config.SelectMimeType
import com.luck.picture.lib.config.SelectModeConfig
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.io.File
import java.lang.ref.WeakReference

class EmojiToVideoViewModel : WorkInfoViewModel() {

    /**
     * This draft-load LiveData is filled by loadWorkInfoTask, and the activity's handler observes
     * it.
     */
    val emojiLiveData: StateLiveData<CartoonDraft> = StateLiveData()

    /**
     * The activity sets this after a successful load, so the save and replace coroutines can reach
     * the current draft.
     */
    var cartoonDraft: CartoonDraft? = null

    val searchEmojiResultLiveData: StateLiveData<List<CardEmojiData>> = StateLiveData()

    val localEmojiLiveDataData: StateLiveData<List<CardEmojiData>> = StateLiveData()

    /**
     * This mutable list backs localEmojiLiveDataData, and the delete methods post the same
     * instance rather than a copy.
     */
    val localEmojiList: MutableList<CardEmojiData> = ArrayList()

    val historyEmojiLiveData: StateLiveData<List<CardEmojiData>> = StateLiveData()

    val historyEmojiList: MutableList<CardEmojiData> = ArrayList()

    val userEmojiLiveData: SingleStateLiveData<CardEmojiData> = SingleStateLiveData()

    /**
     * Each url is treated as a local file path. Entries whose file does not exist are dropped and
     * logged with a warning, and the order of the rest is kept.
     */
    fun filterExistingLocalEmojis(emojis: List<CardEmojiData>): List<CardEmojiData> {
        return emojis.filter {
            val url = it.url ?: ""
            val file = File(url)
            val exists = file.exists()
            if (!exists) {
                Log.w("EmojiFilter", "本地文件不存在，已移除表情：" + url)
            }
            exists
        }
    }

    fun saveHistoryEmojiData() {
        launchIO { SaveHistoryEmojiCoroutine(this@EmojiToVideoViewModel)() }
    }

    fun saveLocalEmojiData() {
        launchIO { SaveLocalEmojiCoroutine(this@EmojiToVideoViewModel)() }
    }

    /**
     * removeAll drops every element equal to one in the given list, so duplicates go too. The save
     * then runs asynchronously after the post.
     */
    fun deleteHistoryEmoji(emoji: List<CardEmojiData>) {
        historyEmojiList.removeAll(emoji)
        historyEmojiLiveData.postSuccess(historyEmojiList)
        saveHistoryEmojiData()
    }

    fun deleteUploadedEmoji(emojis: List<CardEmojiData>) {
        localEmojiList.removeAll(emojis)
        localEmojiLiveDataData.postSuccess(localEmojiList)
        saveLocalEmojiData()
    }


    fun getEmojiHistory() {
        launchIO(historyEmojiLiveData) { LoadHistoryEmojiCoroutine(this@EmojiToVideoViewModel)() }
    }

    fun getUploadedEmojis() {
        launchIO(localEmojiLiveDataData) { LoadLocalEmojiCoroutine(this@EmojiToVideoViewModel)() }
    }

    fun loadEmojiToVideoData(weakReference: WeakReference<FragmentActivity>, taskId: String,) {
        loadWorkInfoTask(
            weakReference,
            emojiLiveData,
            taskId,
        )
    }

    /**
     * The load is tied to emojiLiveData through launchIO. The new liveData is handed to the save
     * coroutine, and the caller observes the one returned here.
     */
    fun saveEmojiToVideoData(): StateLiveData<Boolean> {
        val liveData: StateLiveData<Boolean> = StateLiveData()
        launchIO(emojiLiveData) { SaveCartoonDraftCoroutine(this@EmojiToVideoViewModel, liveData)() }
        return liveData
    }

    fun searchEmojiRes(keyword: String) {
        launchIO(searchEmojiResultLiveData) { SearchEmojiCoroutine(keyword, this@EmojiToVideoViewModel)() }
    }

    /**
     * The gallery allows a single image, GIFs included. The pick is delivered to
     * LocalMediaResultCallback, which holds this view model.
     */
    fun uploadEmoji(weakReference: WeakReference<FragmentActivity>) {
        PictureSelector.create(weakReference.get())
            .openGallery(SelectMimeType.ofImage())
            .isGif(true)
            .setSelectionMode(SelectModeConfig.SINGLE)
            .setImageEngine(Constants)
            .forResult(LocalMediaResultCallback(this))
    }

    /**
     * Choosing a history emoji runs replaceEmoji off the main thread with this view model and the
     * chosen emoji.
     */
    fun useHistoryEmoji(emoji: CardEmojiData) {
        launchIO { replaceEmoji(this@EmojiToVideoViewModel, emoji) }
    }

}
