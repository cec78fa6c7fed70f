// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): told once when an upload succeeds or fails.
package com.alibaba.sdk.android.oss.callback;

import com.alibaba.sdk.android.oss.ClientException;
import com.alibaba.sdk.android.oss.ServiceException;

public interface OSSCompletedCallback<T1, T2> {
    void onSuccess(T1 request, T2 result);

    /** One of the two exceptions is given, the other is null. */
    void onFailure(T1 request, ClientException clientException, ServiceException serviceException);
}
