/*
 * onCreate runs a fixed order: the view model hook, the extras, the data-binding content view,
 * initView on the binding, the observers, then the first requests. Subclasses must supply the
 * layout id and initView; the other hooks are optional.
 */
package com.syvavan.libcore.mvvm.v

import android.content.Intent
import android.os.Bundle
import androidx.appcompat.app.AppCompatActivity
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding

/**
 * A screen with a data-binding layout and no view model: the extras are read first, then the
 * layout is bound and set up, its observers attached and its data requested.
 */
abstract class BaseFrameNotMVVMActivity<VB : ViewDataBinding> : AppCompatActivity() {
    lateinit var mBinding: VB

    abstract fun getContentViewLayoutID(): Int

    open fun getBundleExtras(extras: Bundle?) {}

    abstract fun VB.initView()

    open fun initLiveDataObserve() {}

    open fun initRequestData() {}

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The view model exists before the extras are read, as screens hand extras on to it.
        initViewModel()
        getBundleExtras(intent.extras)
        mBinding = DataBindingUtil.setContentView(this, getContentViewLayoutID())
        // Setting the lifecycle owner lets LiveData bound in the layout update the views while the
        // screen is active.
        mBinding.lifecycleOwner = this
        mBinding.initView()
        initLiveDataObserve()
        initRequestData()
    }

    /**
     * Internal, so only the view model bases in this module override it.
     */
    internal open fun initViewModel() {}

    /** Starts the screen of [clazz] with [bundle] as its extras. */
    fun openActivity(clazz: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, clazz)
        // With a null bundle the screen starts with no extras.
        bundle?.let { intent.putExtras(it) }
        startActivity(intent)
    }
}
