package com.syvavan.clip.module.bean.httpbean

/**
 * Point check of a job. canGenType tells why canGen is false: 1 no membership, 2 not enough points.
 */
data class CheckPointResp(
    var canGen: Boolean = false,
    var canGenType: Int = 0,
    var needPoint: Boolean? = null,
    var point: Int = 0
)
