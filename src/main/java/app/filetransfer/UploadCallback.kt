/*
 * Bridges the OSS SDK's completion callback to the coroutine suspended in OssUploader.upload. On
 * success it resumes the coroutine with the object URL; on failure it resumes it with the reported
 * exception.
 */
package app.filetransfer

import com.alibaba.sdk.android.oss.ClientException
import com.alibaba.sdk.android.oss.ServiceException
import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.syvavan.clip.module.bean.httpbean.UploadTokenResp
import com.cynevel.lib.utils.LogUtil
import kotlinx.coroutines.CancellableContinuation
import kotlin.coroutines.resume
import kotlin.coroutines.resumeWithException

class UploadCallback(val tokenResp: UploadTokenResp, val continuation: CancellableContinuation<String>) :
    OSSCompletedCallback<MultipartUploadRequest<*>, CompleteMultipartUploadResult> {

    override fun onFailure(
        request: MultipartUploadRequest<*>?,
        clientException: ClientException?,
        serviceException: ServiceException?
    ) {
        LogUtil.i("UpLoadManager", "上传失败")
        clientException?.printStackTrace()
        serviceException?.printStackTrace()
        // OSS reports either a client-side or a service-side failure, the other one is null
        continuation.resumeWithException(
            clientException ?: serviceException ?: IllegalStateException("upload failed")
        )
    }

    override fun onSuccess(request: MultipartUploadRequest<*>?, result: CompleteMultipartUploadResult) {
        LogUtil.i("UpLoadManager", "上传成功")
       // Example: domain "D" and objectName "img/1.jpg" give "D/img/1.jpg".
       val url = tokenResp.domain + "/" + tokenResp.objectName
        continuation.resume(url)
    }
}
