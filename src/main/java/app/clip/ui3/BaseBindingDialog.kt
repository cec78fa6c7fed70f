/*
 * A bottom-anchored dialog base whose subclasses supply the view binding and set-up steps.
 * onCreateView inflates through createBinding and returns its root. onViewCreated then runs
 * initView before bindListeners, so both can use binding. onStart stretches the window to full
 * width, pins it to the bottom and applies bottom_dialog_anim_style.
 */
package app.clip.ui3

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.DialogFragment
import androidx.viewbinding.ViewBinding
import com.syvavan.clip.module.R

/**
 * 从底部弹出、使用 ViewBinding 的对话框基类
 */
abstract class BaseBindingDialog<VB : ViewBinding> : DialogFragment() {
    /**
     * Null until onCreateView runs, and nothing in this class clears it again.
     */
    var binding: VB? = null

    abstract fun createBinding(
        inflater: LayoutInflater,
        container: ViewGroup?
    ): VB

    abstract fun initView()

    abstract fun bindListeners()

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        binding = createBinding(inflater, container)
        return binding?.root
    }

    override fun onStart() {
        super.onStart()
        val window = getDialog()?.getWindow()

        val params = window?.attributes
        params?.width = ViewGroup.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.BOTTOM
        window?.attributes = params
        getDialog()?.getWindow()
            ?.setWindowAnimations(R.style.bottom_dialog_anim_style) //设置窗口弹出动画

    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initView()
        bindListeners()
    }
}
