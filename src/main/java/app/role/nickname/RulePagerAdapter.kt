/*
 * Pages a list of Rules as NicknameListFragments created up front, one per rule in order, each
 * given its Rule as the "rule" argument. A child tapped on any page is written into the host
 * dialog's nickname input. getPageTitle supplies the tab labels, with an empty string for an
 * unnamed rule.
 */
package app.role.nickname

import android.os.Bundle
import com.syvavan.clip.module.bean.httpbean.Child
import com.syvavan.clip.module.bean.httpbean.Rule

class RulePagerAdapter(
    private val dialogHost: RoleNicknameDialog2,
    private val rules: List<Rule>,
    fm: androidx.fragment.app.FragmentManager
) : androidx.fragment.app.FragmentStatePagerAdapter(
    fm,
    androidx.fragment.app.FragmentStatePagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT
) {

    private val fragments = ArrayList<NicknameListFragment>()

    init {
        fragments.clear()
        rules.forEachIndexed { _, rule ->
            fragments.add(createFragment(rule))
        }
    }

    /**
     * 创建Fragment
     */
    private fun createFragment(
        rule: Rule
    ): NicknameListFragment {
        val fragment = NicknameListFragment()
        val bundle = Bundle()
        bundle.putParcelable("rule", rule)
        fragment.arguments = bundle
        fragment.onChildSelected = { child ->
            fillNicknameField(dialogHost, child)
        }
        return fragment
    }

    /**
     * 将选中的昵称填入弹窗输入框
     */
    private fun fillNicknameField(
        dialog: RoleNicknameDialog2,
        child: Child
    ) {
        // Throws a NullPointerException if the dialog's binding is null when a child is tapped.
        dialog.binding!!.etNicknameInput.setText(child.name)
    }

    override fun getCount(): Int {
        return fragments.size
    }

    override fun getItem(position: Int): androidx.fragment.app.Fragment {
        return this.fragments[position]
    }

    override fun getPageTitle(position: Int): CharSequence {
        return rules[position].name ?: ""
    }
}
