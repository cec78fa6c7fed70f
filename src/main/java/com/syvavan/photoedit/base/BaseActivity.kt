/*
 * onCreate runs a fixed order: getRootViewBind builds the binding, which becomes the content view,
 * then initView, initData and initEvent run. viewBinding can be used from initView onwards.
 */
package com.syvavan.photoedit.base

import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.viewbinding.ViewBinding

/**
 * The editor's screens: the binding comes from getRootViewBind and becomes the content view, then
 * the views are set up, the data requested and the listeners attached.
 */
abstract class BaseActivity<VB : ViewBinding> : AppCompatActivity() {

    lateinit var viewBinding: VB

    abstract fun getRootViewBind(): VB

    abstract fun initView()

    abstract fun initData()

    abstract fun initEvent()

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Built after super.onCreate, so the window and theme are ready for inflation.
        viewBinding = getRootViewBind()
        setContentView(viewBinding.root)
        initView()
        initData()
        initEvent()
    }
}
