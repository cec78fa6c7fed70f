/*
 * Loads background music state for the fragment. The stored background music record is read from
 * the database first. Then, on the main thread, it sets the on/off state, rebuilds the history
 * list and turns the music from the settings into per-group lists and tab names. It finishes by
 * selecting the first tab and hiding the loading view.
 */
package app.editor2

import editor.MusicSetFragment

import android.view.View
import app.model2.Constants
import com.syvavan.clip.module.bean.MusicRequestItemBean
import com.syvavan.clip.module.widget.textwatermark.VideoDatabase
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext
import R.MaterialHolder

internal suspend fun MusicSetFragment.`MusicInfoLoadLambda`() {
    // The database query runs on whatever dispatcher calls this; only the UI work below is moved
    // to Main.
    val dao = VideoDatabase.getDatabase(requireActivity()).videoDao()
    var bgmInfo = dao.getBgmLocalData()

    withContext(Dispatchers.Main) {
        // 读取本地背景音乐设置
        val curMusicName = Constants.mCurMusicName
        if (curMusicName.length > 0) {
            isBgmOn = true
            updateAllCheckStyle(true)
        } else {
            isBgmOn = false
            updateAllCheckStyle(false)
            binding?.textStatus?.setText("背景音乐 (已关闭)")
        }

        // 历史使用音乐保存在数据库中
        bgmInfo?.let {
            if (it.urls.isNotEmpty()) {
                recommendList.clear()
                // History urls are joined by "|", and reversing lists the last saved first:
                // "a/x.mp3|b/y.mp3" gives items named y, then x, each named from the last path
                // segment.
                val arr = it.urls.split("|").reversed()
                arr.forEach {
                    if (it.split("/").isNotEmpty()) {
                        val item = MusicRequestItemBean()
                        item.name = it.split("/").last().replace(".mp3", "").replace(".MP3", "")
                        item.url = it
                        recommendList.add(item)
                    }
                }
            }
        }

        // 使用setting请求音乐
        val musicBeans = (MaterialHolder.materialInfo.bgmList ?: arrayListOf()).map {
            MusicRequestItemBean(
                it.name,
                it.url,
                it.iconUrl,
                it.groupName,
                it.tts
            )
        }.toCollection(ArrayList())

        pendingMusic = musicBeans

        userMusicList.clear()
        userMusicList.addAll(musicBeans)

        // 默认音乐补齐
        recommendList.add(0, MusicRequestItemBean())

        // 补充music
        musicBeans.forEach { bean ->
            if (musicByType.containsKey(bean.groupName)) {
                // Groups keep first-seen order in typeNames; a bean with a null groupName throws
                // at the !! below when the map has no null key.
                musicByType[bean.groupName]?.add(bean)
            } else {
                val rt = arrayListOf<MusicRequestItemBean>()
                rt.add(bean)
                musicByType[bean.groupName!!] = rt
            }

            if (!typeNames.contains(bean.groupName))
                typeNames.add(bean.groupName!!)
        }

        // The upload tab holds the history list, which now starts with an empty default item, and
        // is added after every settings group, so it is the last tab.
        musicByType["上传音乐"] = recommendList
        typeNames.add("上传音乐")

        // 初始化分类
        selectTab(0)
        binding?.let {
            it.viewLoad.visibility = View.GONE
        }
    }
}
