/*
 * A fragment base that takes its view from the subclass's ViewBinding and runs fixed hooks around
 * it. onCreateView stores createBinding() and returns its root, onViewCreated then calls the four
 * setup hooks in order, and onDestroyView calls onViewDestroyed before dropping the binding.
 * mActivity is the activity captured at attach.
 */
package app.clip.ui3

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewbinding.ViewBinding

/**
 * 使用 ViewBinding 的 Fragment 基类
 */
abstract class BaseBindingFragment<VB : ViewBinding> : Fragment() {
    /**
     * Set in onCreateView and cleared in onDestroyView, so it is null while the fragment has no
     * view.
     */
    var binding: VB? = null

    var mActivity: FragmentActivity? = null

    abstract fun createBinding(): ViewBinding

    open fun loadArguments() {}

    open fun initViews() {}

    open fun bindListeners() {}

    open fun observeData() {}

    open fun onViewDestroyed() {}

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = activity
    }

    @Suppress("UNCHECKED_CAST")
    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // The cast is unchecked under erasure, so a binding of another type fails only where it is
        // later used as VB.
        binding = createBinding() as VB
        return binding?.root
    }

    /**
     * Runs once the view exists: the arguments are shown, views set up, listeners attached, then
     * the data observed.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadArguments()
        initViews()
        bindListeners()
        observeData()
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Called before binding is cleared, so subclasses can still reach their views here.
        onViewDestroyed()
        binding = null
    }
}
