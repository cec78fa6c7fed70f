/*
 * A font's name and url pair, either of which may be null.
 */
package com.syvavan.clip.module.bean

data class FontRequestItemBean(var name: String?, var url: String?)
