/*
 * Shows one Rule's children as a four-column grid of nicknames and passes a tapped child to
 * onChildSelected. The Rule comes from the "rule" argument. initViews must run before observeData
 * and bindListeners, because both use the lateinit adapter.
 */
package app.role.nickname

import androidx.viewbinding.ViewBinding
import app.clip.ui3.BaseBindingFragment
import com.syvavan.clip.module.bean.httpbean.Child
import com.syvavan.clip.module.bean.httpbean.Rule
import com.syvavan.clip.module.databinding.FragmentNicknameListBinding

class NicknameListFragment : BaseBindingFragment<FragmentNicknameListBinding>() {
    private var rule: Rule? = null
    lateinit var nicknameAdapter: NicknameAdapter
    var onChildSelected: ((Child) -> Unit)? = null

    override fun createBinding(): ViewBinding {
        return FragmentNicknameListBinding.inflate(layoutInflater)
    }

    override fun initViews() {
        nicknameAdapter = NicknameAdapter()
        binding?.recyclerView?.layoutManager =
            androidx.recyclerview.widget.GridLayoutManager(context, 4)
        binding?.recyclerView?.adapter = nicknameAdapter
    }

    override fun observeData() {
        arguments?.let {
            // With no arguments or no "rule" entry, the grid stays empty.
            rule = it.getParcelable("rule")
            rule?.let { safeRule ->
                nicknameAdapter.setDataList(safeRule.child as List<Any>)
            }
        }
    }

    override fun bindListeners() {
        // The tap is relayed through the fragment's own property, which is read at tap time, so
        // the owner can assign onChildSelected after the adapter is wired.
        nicknameAdapter.itemClickListener = { child ->
            onChildSelected?.invoke(child)
        }
    }

    companion object {

        const val DEFAULT_POSITION = 0
    }
}
