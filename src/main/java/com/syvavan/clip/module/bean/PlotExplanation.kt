/*
 * One list row holding either a script line or a heading, chosen by type.
 */
package com.syvavan.clip.module.bean

/**
 * A row of the second-creation list: type 0 a script line (plotChild), else a heading (plotParent).
 */
class PlotExplanation {
    var type: Int = 0
    var plotChild: Content? = null
    var plotParent: PlotParent? = null
    var isSelect: Boolean = false
}
