/*
 * A fixed voice choice; id 0 is the one default() returns.
 */
package com.syvavan.clip.module.bean

/**
 * A timbre (voice) a draft's audio can be changed to; the default is the original voice.
 */
data class TimbreBean(val id: Int, val name: String) {
    companion object {
        fun default(): TimbreBean = TimbreBean(0, "原声")
    }
}
