// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): uploads a file with an HTTP PUT to <endpoint>/<bucketName>/<objectKey>, reporting progress while it
// sends and success or failure when the server has answered.
package com.alibaba.sdk.android.oss;

import android.content.Context;
import android.net.Uri;

import com.alibaba.sdk.android.oss.callback.OSSCompletedCallback;
import com.alibaba.sdk.android.oss.callback.OSSProgressCallback;
import com.alibaba.sdk.android.oss.common.auth.OSSStsTokenCredentialProvider;
import com.alibaba.sdk.android.oss.internal.OSSAsyncTask;
import com.alibaba.sdk.android.oss.model.CompleteMultipartUploadResult;
import com.alibaba.sdk.android.oss.model.MultipartUploadRequest;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;
import okio.BufferedSink;

public class OSSClient {
    private static final OkHttpClient CLIENT = new OkHttpClient();
    private static final MediaType OCTET_STREAM = MediaType.get("application/octet-stream");

    private final Context context;
    private final String endpoint;
    private final OSSStsTokenCredentialProvider credentialProvider;

    public OSSClient(Context context, String endpoint, OSSStsTokenCredentialProvider credentialProvider) {
        this.context = context.getApplicationContext();
        this.endpoint = endpoint.contains("://") ? endpoint : "http://" + endpoint;
        this.credentialProvider = credentialProvider;
    }

    /** Sends the whole file in one PUT; the callbacks are called on a background thread. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    public OSSAsyncTask<CompleteMultipartUploadResult> asyncMultipartUpload(
            final MultipartUploadRequest request,
            final OSSCompletedCallback<MultipartUploadRequest, CompleteMultipartUploadResult> completedCallback) {
        HttpUrl base = HttpUrl.get(endpoint);
        // The bucket becomes the first path segment and the whole body goes out in one PUT. The
        // OSS SDK puts the bucket in the host name for a domain endpoint and sends multipart
        // uploads as initiate, part and complete requests.
        HttpUrl url = base.newBuilder()
                .addPathSegment(request.getBucketName())
                .addPathSegments(request.getObjectKey())
                .build();
        Request.Builder put = new Request.Builder()
                .url(url)
                .put(new FileBody(request));
        // Only the STS token header is added. The request is not signed with the access key pair,
        // unlike the OSS SDK, which signs each request.
        if (credentialProvider.getSecurityToken() != null) {
            put.header("x-oss-security-token", credentialProvider.getSecurityToken());
        }
        Call call = CLIENT.newCall(put.build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                completedCallback.onFailure(request,
                        new ClientException(call.isCanceled() ? "upload cancelled" : e.toString(), e), null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try (Response r = response) {
                    if (r.isSuccessful()) {
                        completedCallback.onSuccess(request, new CompleteMultipartUploadResult());
                    } else {
                        completedCallback.onFailure(request, null,
                                new ServiceException("HTTP " + r.code() + " " + r.body().string()));
                    }
                }
            }
        });
        return new OSSAsyncTask<>(call);
    }

    /** The request's file, sent in pieces with progress after each. */
    @SuppressWarnings({"rawtypes", "unchecked"})
    private final class FileBody extends RequestBody {
        private final MultipartUploadRequest request;
        private final Uri uri;

        FileBody(MultipartUploadRequest request) {
            this.request = request;
            this.uri = request.getUploadUri();
        }

        private boolean isFile() {
            return uri.getScheme() == null || "file".equals(uri.getScheme());
        }

        @Override
        public MediaType contentType() {
            return OCTET_STREAM;
        }

        @Override
        public long contentLength() {
            return isFile() ? new File(uri.getPath()).length() : -1;
        }

        @Override
        public void writeTo(BufferedSink sink) throws IOException {
            long total = contentLength();
            OSSProgressCallback progress = request.getProgressCallback();
            try (InputStream in = isFile() ? new FileInputStream(uri.getPath()) : context.getContentResolver().openInputStream(uri)) {
                if (in == null) {
                    throw new IOException("cannot open " + uri);
                }
                byte[] buffer = new byte[64 * 1024];
                long sent = 0;
                int n;
                while ((n = in.read(buffer)) != -1) {
                    sink.write(buffer, 0, n);
                    sent += n;
                    if (progress != null) {
                        progress.onProgress(request, sent, total);
                    }
                }
            }
        }
    }
}
