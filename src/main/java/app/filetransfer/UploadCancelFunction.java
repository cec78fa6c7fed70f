package app.filetransfer;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * Cancels the wrapped OSS task. The argument is ignored and Unit is returned.
 */
public final class UploadCancelFunction implements Function1 {
    private final OSSAsyncTask task;

    public UploadCancelFunction(OSSAsyncTask task) {
        this.task = task;
    }

    @Override
    public final Object invoke(Object it) {
        this.task.cancel();
        return Unit.INSTANCE;
    }

}
