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
        getBundleExtras(intent.extras)
        mBinding = DataBindingUtil.setContentView(this, getContentViewLayoutID())
        mBinding.lifecycleOwner = this
        initViewModel()
        mBinding.initView()
        initLiveDataObserve()
        initRequestData()
    }

    internal open fun initViewModel() {}

    /** Starts cls with bundle as the Intent's extras. */
    fun openActivity(cls: Class<*>, bundle: Bundle?) {
        val intent = Intent(this, cls)
        if (bundle != null) intent.putExtras(bundle)
        startActivity(intent)
    }
}
