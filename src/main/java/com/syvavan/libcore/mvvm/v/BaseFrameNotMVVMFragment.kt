package com.syvavan.libcore.mvvm.v

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.databinding.DataBindingUtil
import androidx.databinding.ViewDataBinding
import androidx.fragment.app.Fragment

/** A fragment with a data-binding layout and no view model; set up as BaseFrameNotMVVMActivity. */
abstract class BaseFrameNotMVVMFragment<VB : ViewDataBinding> : Fragment() {
    lateinit var mBinding: VB

    abstract fun getContentViewLayoutID(): Int

    open fun getBundleExtras(extras: Bundle?) {}

    abstract fun VB.initView()

    open fun initLiveDataObserve() {}

    open fun initRequestData() {}

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        // The view model exists before the arguments are read, as in BaseFrameNotMVVMActivity.
        initViewModel()
        getBundleExtras(arguments)
        mBinding = DataBindingUtil.inflate(inflater, getContentViewLayoutID(), container, false)
        mBinding.lifecycleOwner = viewLifecycleOwner
        return mBinding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        mBinding.initView()
        initLiveDataObserve()
        initRequestData()
    }

    internal open fun initViewModel() {}
}
