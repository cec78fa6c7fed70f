/*
 * initViewModel runs from onViewCreated, and ViewModelProvider(this) scopes the model to the
 * fragment, not to its activity.
 */
package com.syvavan.libcore.mvvm.v

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.syvavan.libcore.mvvm.vm.BaseViewModel

/** A fragment with a data-binding layout and the view model named by its second type argument. */
abstract class BaseFrameFragment<VB : ViewDataBinding, VM : BaseViewModel> : BaseFrameNotMVVMFragment<VB>() {
    lateinit var mViewModel: VM

    override fun initViewModel() {
        mViewModel = ViewModelProvider(this)[viewModelClass(javaClass)]
    }
}
