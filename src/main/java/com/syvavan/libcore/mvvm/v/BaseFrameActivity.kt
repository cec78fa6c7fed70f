/*
 * The base's onCreate calls initViewModel before anything else. It finds the view model class by
 * reflection and gets the instance from ViewModelProvider, so the same model is returned after a
 * configuration change.
 */
package com.syvavan.libcore.mvvm.v

import androidx.databinding.ViewDataBinding
import androidx.lifecycle.ViewModelProvider
import com.syvavan.libcore.mvvm.vm.BaseViewModel
import java.lang.reflect.ParameterizedType

/** A screen with a data-binding layout and the view model named by its second type argument. */
abstract class BaseFrameActivity<VB : ViewDataBinding, VM : BaseViewModel> : BaseFrameNotMVVMActivity<VB>() {
    lateinit var mViewModel: VM

    override fun initViewModel() {
        // The search starts at the runtime class, which is the concrete screen.
        mViewModel = ViewModelProvider(this)[viewModelClass(javaClass)]
    }
}

/** The class of the view model type argument (the second one) of the base class. */
@Suppress("UNCHECKED_CAST")
internal fun <VM> viewModelClass(start: Class<*>): Class<VM> {
    var type: Class<*>? = start
    while (type != null) {
        val generic = type.genericSuperclass
        // Walks up to the first generic superclass with exactly two type arguments and takes the
        // second. For class Home : BaseFrameActivity<HomeBinding, HomeVM> this yields HomeVM.
        if (generic is ParameterizedType && generic.actualTypeArguments.size == 2) {
            return generic.actualTypeArguments[1] as Class<VM>
        }
        type = type.superclass
    }
    error("no view model type argument on $start")
}
