// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): the upload failed on this side (file, connection or cancel).
package com.alibaba.sdk.android.oss;

public class ClientException extends Exception {
    public ClientException(String message, Throwable cause) {
        super(message, cause);
    }
}
