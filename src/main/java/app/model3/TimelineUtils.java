/*
 * Both helpers forward straight to the editor API or the stream manager and add no checks of their
 * own.
 */
package app.model3;

import com.syvavan.clip.module.manager.nvssteam.ClipEditorApi;
import com.syvavan.clip.module.manager.nvssteam.NvsSteamManager;

/**
 * 时间轴操作的工具方法：
 * 1. 向时间轴追加视频片段
 * 2. 更新已经存在的视频片段内容
 */
public abstract class TimelineUtils {

    // defaultMask 中位 2、位 4 置位时，对应的 trimInUs、trimOutUs 取默认值 0
    public static void appendClipWithDefaults(ClipEditorApi editorApi, String videoPath, long trimInUs, long trimOutUs, int defaultMask) {
        // Example: mask 6 zeroes both trims, and mask 2 zeroes only trimInUs. The clip is always
        // appended with false as the last argument.
        editorApi.appendVideoClip(videoPath, (defaultMask & 2) != 0 ? 0L : trimInUs, (defaultMask & 4) != 0 ? 0L : trimOutUs, false);
    }

    public static void updateVideoClip(NvsSteamManager steamManager, int clipIndex, String videoPath) {
        // Both trim values are passed as 0.
        steamManager.updateVideo(clipIndex, videoPath, 0L, 0L);
    }

}
