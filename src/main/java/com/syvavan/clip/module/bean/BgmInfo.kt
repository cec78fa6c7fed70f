/*
 * A background music entry, in which a reserved name marks the default entry.
 */
package com.syvavan.clip.module.bean

/**
 * Title: bgm info
 * @Packagename: com.syvavan.clip.module.bean
 */

data class BgmInfo(
    val name: String?,
    var url: String?,
    var groupName: String? = null,
    var tts: String? = null,
    var iconUrl: String? = null
) {
    /**
     * An entry counts as default by its name alone, so any BgmInfo built with that reserved name
     * matches, whatever its url.
     */
    fun isDefault(): Boolean {
        return this.name == "__default_bgm_info__"
    }

    override fun toString(): String {
        return "BgmInfo(name=$name, url=$url, groupName=$groupName, tts=$tts, iconUrl=$iconUrl)"
    }

    companion object {
        fun createDefault(): BgmInfo = BgmInfo("__default_bgm_info__", "")
    }
}
