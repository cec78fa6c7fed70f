/*
 * Counts finished downloads for one DownloadTask and reports them to its IDownloadListener. Each
 * completed id is added to task.paths, and progress is reported as (total urls, done). Once paths
 * reaches the url count, the task is marked finished and completed() fires. Errors are logged and
 * forwarded with their task id, while pending and per-file progress ticks are ignored.
 */
package app.filetransfer;

import android.os.SystemClock;

import R.NetworkSpeedMonitor;

import com.syvavan.lib.download.IDownloadListener;
import com.syvavan.lib.download.download.DownloadManager;
import com.syvavan.lib.download.download.DownloadProgressListener;
import com.cynevel.lib.utils.LogUtil;

/**
 * 下载回调监听器
 */
public final class DownloadTaskListener implements DownloadProgressListener {
    private final DownloadTask task;

    public DownloadTaskListener(DownloadTask task) {
        this.task = task;
    }

    @Override
    public final void completed(int taskId) {
        // Completions on this listener run one at a time, so paths, the count and the finished
        // flag change together.
        synchronized (this) {

            if (task.debug) {
                LogUtil.i("DownloadTask", task.taskIndex + " addDownloadTask completed:" + taskId + "  url:" + task.taskUrls.get(taskId));
            }

            // paths gets the task id as text; only its size is used here as the done count.
            task.paths.add(String.valueOf(taskId));
            int downloadTaskIdSize = task.urls.size();
            int downloadedTaskIdSize = task.paths.size();

            // The done count is clamped so progress never reports more than the total: 6
            // completions for 5 urls report (5, 5).
            if (downloadedTaskIdSize > downloadTaskIdSize) {
                downloadedTaskIdSize = downloadTaskIdSize;
            }

            IDownloadListener listener = task.listener;
            if (listener != null) {
                listener.progress(downloadTaskIdSize, downloadedTaskIdSize);
            }
            if (task.debug) {
                LogUtil.i("DownloadTask", task.taskIndex + " addDownloadTask completed  downloadTaskId.size:" + task.urls.size() + "  downloadedTaskId.size:" + task.paths.size() + "  isCompleted:" + task.finished);
                LogUtil.i("DownloadTask", "当前网速:" + NetworkSpeedMonitor.getNetworkSpeed());
            }

            // Waits 80 ms while holding the lock, so each completion, and any completion waiting
            // behind it, is delayed.
            SystemClock.sleep(80);

            //Remove the download listener by task id
            DownloadManager.getInstance().removeDownloadListener(taskId);

            // The finished flag means completed() is not called again when more completions arrive
            // after the count has been reached.
            if (task.urls.size() <= task.paths.size() && !task.finished) {
                task.finished = true;
                IDownloadListener completedListener = task.listener;
                if (completedListener != null) {
                    completedListener.completed();
                }
            }
        }
    }

    @Override
    public final void error(int taskId, Throwable e) {
        String message = e != null ? e.getMessage() : null;
        // The message is null when e is null, and the log then shows "null".
        LogUtil.i("DownloadTask", "addDownloadTask error:" + taskId + "  url:" + task.taskUrls.get(taskId) + " e:" + message);
        if (task.debug) {
            LogUtil.i("DownloadTask", "当前网速:" + NetworkSpeedMonitor.getNetworkSpeed());
        }
        IDownloadListener listener = task.listener;
        if (listener != null) {
            listener.error(taskId, e);
        }
    }

    @Override
    public final void pending(int taskId) {

    }

    @Override
    public final void progress(int taskId, int progress, int max) {

    }
}
