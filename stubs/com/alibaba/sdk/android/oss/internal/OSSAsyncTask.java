// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): a running upload, which can be cancelled.
package com.alibaba.sdk.android.oss.internal;

import okhttp3.Call;

/**
 * Only cancellation is offered here; the SDK's task also has getResult and waitUntilFinished.
 */
public class OSSAsyncTask<T> {
    private final Call call;

    public OSSAsyncTask(Call call) {
        this.call = call;
    }

    /** Stops the upload; its callback then reports a ClientException. */
    public void cancel() {
        call.cancel();
    }

    public boolean isCanceled() {
        return call.isCanceled();
    }
}
