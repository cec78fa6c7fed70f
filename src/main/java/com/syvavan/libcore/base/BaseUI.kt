/*
 * Holds a view binding and requires subclasses to set up views and events.
 */
package com.syvavan.libcore.base

import androidx.viewbinding.ViewBinding

abstract class BaseUI<T : ViewBinding>(val viewBinding: T) {
    abstract fun initView()
    abstract fun initEvent()
}
