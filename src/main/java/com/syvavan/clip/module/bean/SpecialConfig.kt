/*
 * Holds the keyframe effect list and the filter list from the server; both are nullable.
 */
package com.syvavan.clip.module.bean

import com.syvavan.clip.module.bean.httpbean.FilterResp
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigListBean

class SpecialConfig {
    var keyframes: KeyframesConfigListBean? = null
    var filterResp: FilterResp? = null
}
