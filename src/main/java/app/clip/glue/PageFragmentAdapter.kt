/*
 * Feeds a fixed list of ready-made Fragment instances to a ViewPager2. The item count follows the
 * list size, and each position returns the stored instance rather than a new one, so the list must
 * be filled before the pager asks for pages.
 */
package app.clip.glue

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.adapter.FragmentViewHolder

/**
 * 重绘页适配器。持有子 Fragment 列表并以 FragmentStateAdapter 方式驱动 ViewPager2。
 */
class PageFragmentAdapter(fragmentActivity: FragmentActivity) :
    FragmentStateAdapter(fragmentActivity) {
    /** 子 Fragment 列表。 */
    val fragments = ArrayList<Fragment>()

    /**
     * Returns the same instance each time, so a position that the adapter re-creates gets back the
     * fragment object that is already stored there.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]

    override fun getItemCount(): Int =
        fragments.size

    override fun onBindViewHolder(
        holder: FragmentViewHolder,
        position: Int,
        payloads: MutableList<Any>
    ) {
        super.onBindViewHolder(holder, position, payloads)
    }
}
