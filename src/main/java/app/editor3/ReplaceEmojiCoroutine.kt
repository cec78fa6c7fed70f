/*
 * Replaces the current emoji in a suspend flow and reports progress through the view model's user
 * emoji state. It gives the emoji an id if it lacks one, downloads a remote file and marks it
 * local, then stops with an error when no local file exists. Otherwise it refreshes or adds the
 * emoji in the history list and re-sorts that list. It then posts success with the target emoji
 * and finally persists the history.
 */
package app.editor3

import com.syvavan.clip.module.bean.CardEmojiData
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoViewModel
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import java.io.File

/**
 * 替换当前表情
 */
suspend fun replaceEmoji(viewModel: EmojiToVideoViewModel, targetEmoji: CardEmojiData) {
    viewModel.userEmojiLiveData.postLoading()

    if (targetEmoji.id.isEmpty()) {
        // A generated id lets the history lookup by id below match this emoji on later calls.
        targetEmoji.id = Global.createUid()
    }

    val now = System.currentTimeMillis()

    // 确保目标表情有本地URL，必要时下载
    if (!targetEmoji.isLocal) {
        viewModel.userEmojiLiveData.postLoading("替换表情包中...")

        LogUtil.i(viewModel.TAG, "开始下载：${targetEmoji.url}")
        // Throws if a non-local emoji has a null url; the downloaded path overwrites the remote
        // url on the passed object itself.
        targetEmoji.url = viewModel.downloadUrl(targetEmoji.url!!)
        LogUtil.i(viewModel.TAG, "下载完成:${targetEmoji.url}")
        targetEmoji.isLocal = true
    }

    // 更新或插入历史记录
    if (!File(targetEmoji.url.orEmpty()).exists()) {
        viewModel.userEmojiLiveData.postError(-1, "当前文件不存在")
        return
    }

    // A match by id only updates the stored entry, and the posted targetEmoji keeps its own
    // timestamp. With no match, the target object itself is stamped with now and appended.
    viewModel.historyEmojiList.find { it.id == targetEmoji.id }?.let {
        it.lastUsedTimestamp = now  // 更新时间
        it.url = targetEmoji.url    // 确保URL是最新的
        it.isLocal = true
    } ?: run {
        targetEmoji.lastUsedTimestamp = now
        viewModel.historyEmojiList.add(targetEmoji)
    }

    // 按最近使用排序
    if (viewModel.historyEmojiList.size > 1) {
        viewModel.historyEmojiList.sortWith(EmojiRecencyComparator())
    }
    viewModel.userEmojiLiveData.postSuccess(targetEmoji)

    // 保存更新后的表情历史列表
    viewModel.saveHistoryEmojiData()
}
