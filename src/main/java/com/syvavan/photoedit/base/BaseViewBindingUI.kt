/*
 * Keeps one binding for the panel's whole life, so its views and listeners keep their state when
 * it returns to a container or moves to another one.
 */
package com.syvavan.photoedit.base

import android.content.Context
import android.view.ViewGroup
import androidx.viewbinding.ViewBinding

/**
 * A panel shown in a container of the screen. Its binding is made and set up the first time it is
 * attached (after the subclass's own fields are set); each attach replaces the container's views.
 */
abstract class BaseViewBindingUI<VB : ViewBinding>(val context: Context) {

    lateinit var viewBinding: VB

    abstract fun getRootViewBind(context: Context): VB

    abstract fun initView()

    abstract fun initEvent()

    fun attachView(container: ViewGroup) {
        // The isInitialized guard makes initView and initEvent run only once.
        if (!this::viewBinding.isInitialized) {
            viewBinding = getRootViewBind(context)
            initView()
            initEvent()
        }
        (viewBinding.root.parent as? ViewGroup)?.removeView(viewBinding.root)
        container.removeAllViews()
        container.addView(
            viewBinding.root,
            ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
        )
    }
}
