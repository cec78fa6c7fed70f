/*
 * Time range of one scene, as start and end in milliseconds.
 */
package com.syvavan.clip.module.bean

data class SceneInfo(val startTimeMs: Long, val endTimeMs: Long)
