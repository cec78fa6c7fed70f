/*
 * Server answer holding the filter packages; filters is null by default.
 */
package com.syvavan.clip.module.bean.httpbean

import com.syvavan.clip.module.bean.VideoFilterConfig

data class FilterResp(var filters: List<VideoFilterConfig>? = null)
