/*
 * Server answer wrapping the keyframe effects; the list defaults to empty.
 */
package com.syvavan.clip.module.bean.httpbean

data class KeyframesConfigListBean(var list: List<KeyframesConfigBean> = emptyList())
