// Stand-in for the Alibaba Cloud OSS SDK (com.alibaba.sdk.android.oss, not served on Maven Central; its server
// cannot be had): the temporary credentials an upload is made with; the stand-in
// sends the security token with the upload.
package com.alibaba.sdk.android.oss.common.auth;

public class OSSStsTokenCredentialProvider {
    private final String securityToken;

    public OSSStsTokenCredentialProvider(String accessKeyId, String secretKeyId, String securityToken) {
        // The two keys are dropped here; the SDK's provider keeps them for signing requests.
        this.securityToken = securityToken;
    }

    public String getSecurityToken() {
        return securityToken;
    }
}
