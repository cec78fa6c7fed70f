/*
 * Server answer with the user's works; result may be null.
 */
package com.syvavan.clip.module.bean.httpbean

data class WorkInfoResp(var result: List<WorkInfo>? = null)
