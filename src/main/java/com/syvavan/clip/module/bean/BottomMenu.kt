package com.syvavan.clip.module.bean

/**
 * An entry of a bottom menu: the operation's key, its icon and its label.
 */
data class BottomMenu(val key: String, val res: Int, val name: String)
