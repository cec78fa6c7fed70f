/*
 * Loads one network background music clip onto an audio track, but only after its URL is found
 * reachable. The reachability check runs on whichever thread calls execute. Only the track work
 * moves to the main thread, through a GlobalScope coroutine.
 */
package app.clip.glue

import R.CacheConfig
import R.UrlChecker
import com.syvavan.clip.module.ui.act.VideoEditingAct
import com.meicam.sdk.NvsAudioTrack
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.launch

/**
 * BGM可用性检查器
 * 职责：检查并加载可用的BGM背景音乐
 */
class BgmAvailabilityChecker(
    private val activity: VideoEditingAct,
    private val bgmTrack: NvsAudioTrack?
) {

    /**
     * 检查并加载BGM
     * 网络资源可用时在主线程添加到音轨
     */
    fun execute() {
        val bgmInfo = activity.bgmInfo!!.bgmInfo ?: return
        val isNetAvailable = UrlChecker.isUrlReachable(bgmInfo.url)
        if (isNetAvailable) {
            LogUtil.i(activity.logTag, "网络音乐资源可用")
            GlobalScope.launch(Dispatchers.Main) {
                val track = bgmTrack ?: return@launch
                val netClip = track.addClip(bgmInfo.url, 0)
                activity.addBgmClips(bgmInfo.url)
                // The volume is looked up with playUrl as the key, while the clip itself is added
                // from url. The same value is passed as both gain arguments.
                netClip?.setVolumeGain(
                    CacheConfig.getBgmVolume(activity.bgmInfo!!.playUrl),
                    CacheConfig.getBgmVolume(activity.bgmInfo!!.playUrl)
                )
            }

        } else {
            LogUtil.i(activity.logTag, "网络音乐资源不可用")
        }

    }

}
