package com.syvavan.clip.module.bean.httpbean

/**
 * Upload grant: the file goes to objectName in bucketName and is then served under domain.
 */
data class UploadTokenResp(
    var domain: String = "",
    var accessKeyId: String = "",
    var accessKeySecret: String = "",
    var uploadToken: String = "",
    var bucketName: String = "",
    var objectName: String = ""
)
