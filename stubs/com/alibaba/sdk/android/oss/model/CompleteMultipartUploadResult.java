// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): the result of a finished upload.
package com.alibaba.sdk.android.oss.model;

/**
 * This stub's result is empty; the SDK's result gives the bucket name, object key and ETag.
 */
public class CompleteMultipartUploadResult {
}
