/*
 * Turns OSS upload byte counts into a percentage, logs it, and passes it as a Float to the
 * optional callback.
 */
package app.filetransfer;

import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.cynevel.lib.utils.LogUtil;

import kotlin.jvm.functions.Function1;

public final class UploadProgressCallback implements OSSProgressCallback {
    private final OssUploader helper;
    private final Function1 callback;

    public UploadProgressCallback(Function1 callback) {
        this.callback = callback;
        this.helper = OssUploader.INSTANCE;
    }

    @Override
    public final void onProgress(Object request, long currentSize, long totalSize) {
        // Example: 512 of 2048 bytes gives 25.0. With totalSize 0, float division gives NaN or
        // Infinity instead of throwing.
        float progress = ((float) currentSize / (float) totalSize) * (float) 100;

        LogUtil.i("UpLoadManager", (new StringBuilder()).append("文本上传：").append(progress).toString());

        Function1 progressListener = this.callback;
        if (progressListener != null) {
            Float boxedProgress = progress;
            progressListener.invoke(boxedProgress);
        }

    }
}
