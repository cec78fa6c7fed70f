/*
 * A Kotlin function that cancels the wrapped OSS upload task on every call, ignores the Throwable
 * it gets, and returns Unit.
 */
package app.filetransfer;

import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

public final class UploadCancelFunction implements Function1<Throwable, Unit> {
    private final OSSAsyncTask task;

    public UploadCancelFunction(OSSAsyncTask task) {
        this.task = task;
    }

    @Override
    public final Unit invoke(Throwable it) {
        this.task.cancel();
        return Unit.INSTANCE;
    }

}
