/*
 * Uploads a local file to an OSS bucket as a suspending call. It checks that the file exists,
 * builds a client from the temporary STS credentials in UploadTokenResp, and starts an
 * asynchronous multipart upload. The coroutine stays suspended until UploadCallback resumes it
 * with the object URL or an exception. If the coroutine is cancelled, the running task is passed
 * to UploadCancelFunction.
 */
package app.filetransfer

import android.net.Uri
import com.alibaba.sdk.android.oss.OSSClient
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest
import com.syvavan.clip.module.bean.httpbean.UploadTokenResp
import com.cynevel.lib.Global
import java.io.File
import java.io.FileNotFoundException
import kotlin.coroutines.resumeWithException
import kotlinx.coroutines.suspendCancellableCoroutine

object OssUploader {
    public suspend fun upload(resp: UploadTokenResp, filePath: String): String =
        suspendCancellableCoroutine { continuation ->
            //通过filePath获取文件
                when (val file = File(filePath)) {
                    else -> {
                        if (!file.exists()) {
                            // A missing path fails at once with FileNotFoundException, and no
                            // client is created.
                            continuation.resumeWithException(FileNotFoundException("File not found: $filePath"))
                            return@suspendCancellableCoroutine
                        } else {
                            // The token response supplies the endpoint as well as the access key
                            // id, secret and security token that OSSStsTokenCredentialProvider
                            // needs together.
                            val endpoint = resp.domain
                            val accessKeyId = resp.accessKeyId
                            val accessKeySecret = resp.accessKeySecret
                            val securityToken = resp.uploadToken
                            val uploadFilePath = Uri.fromFile(file)

                            //初始化一个OSSClient实例。
                            val stsTokenCredentialProvider =
                                OSSStsTokenCredentialProvider(accessKeyId, accessKeySecret, securityToken)
                            val oss = OSSClient(
                                Global.getContext(),
                                endpoint,
                                stsTokenCredentialProvider
                            )
                            //初始化上传任务。
                            val put = MultipartUploadRequest<MultipartUploadRequest<*>>(
                                resp.bucketName,
                                resp.objectName,
                                uploadFilePath
                            )
                            put.progressCallback = UploadProgressCallback(null)
                            //异步上传时可以设置进度回调。
                            val task = oss.asyncMultipartUpload(put, UploadCallback(resp,continuation))
                            // Registered after the task exists, so the cancel handler has the task
                            // to act on.
                            continuation.invokeOnCancellation(UploadCancelFunction(task))
                        }
                    }
                }
            }
}
