/*
 * Represents one background music choice as online (type 1), local media (type 2) or no music
 * (type 0). The constructor used sets the type, and name and playUrl read from the matching
 * source.
 */
package com.syvavan.clip.module.bean

import com.luck.picture.lib.entity.LocalMedia

class BgmInfoWrapper {
    /**
     * 类型枚举
     */
    var type: Int?
    /**
     * 网络音乐数据
     */
    var bgmInfo: BgmInfo? = null
    /**
     * 本地音乐数据
     */
    var localBgmInfo: LocalMedia? = null

    constructor(bgmInfo: BgmInfo) {
        type = 1
        this.bgmInfo = bgmInfo
    }

    constructor(localMedia: LocalMedia) {
        type = 2
        localBgmInfo = localMedia
    }

    constructor() {
        type = 0
    }

    val name: String get() {
        return when (type) {
            0 -> "不使用背景音乐"
            1 -> bgmInfo?.name ?: ""
            2 -> localBgmInfo?.fileName ?: ""
            else -> ""
        }
    }

    val playUrl: String get() {
        return when (type) {
            1 -> bgmInfo?.url ?: ""
            2 -> localBgmInfo?.realPath ?: ""
            else -> ""
        }
    }

    /**
     * Two choices match only when their types agree. No-music choices always match each other,
     * online entries compare by name, and local entries compare by real path. Two wrappers whose
     * sources are both null also match.
     */
    fun isEqual(other: BgmInfoWrapper): Boolean {
        if (type != other.type)
            return false
        if (type == 0) return true
        return if (type == 1) {
            //在线音乐类型
            bgmInfo?.name == other.bgmInfo?.name
        } else {
            //本地音乐类型
            localBgmInfo?.realPath == other.localBgmInfo?.realPath
        }
    }
}
