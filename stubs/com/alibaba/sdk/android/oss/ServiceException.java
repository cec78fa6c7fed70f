// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): the server refused the upload.
package com.alibaba.sdk.android.oss;

public class ServiceException extends Exception {
    /**
     * Only a message is kept here; the SDK's exception also carries the status and error codes.
     */
    public ServiceException(String message) {
        super(message);
    }
}
