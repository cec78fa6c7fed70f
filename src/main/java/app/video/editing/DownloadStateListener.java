/*
 * Turns download events into live-data states: completion posts success, any error posts code -1
 * with a fixed message, and progress posts the percentage as text.
 */
package app.video.editing;

import com.syvavan.lib.download.IDownloadListener;
import com.cynevel.basekotlinui.livedata.StateLiveData;

public final class DownloadStateListener implements IDownloadListener {
    public final StateLiveData liveData;

    public DownloadStateListener(StateLiveData stateLiveData) {
        this.liveData = stateLiveData;
    }

    @Override
    public final void completed() {
        liveData.postSuccess(Boolean.TRUE);
    }

    @Override
    public final void error(int code, Throwable throwable) {
        liveData.postError(-1, "资源下载失败");
    }

    @Override
    public final void progress(int total, int current) {
        // 30 of 120 gives 25; the int cast truncates, so 1 of 3 gives 33.
        liveData.postLoading(String.valueOf((int) ((double) current / total * 100)));
    }
}
