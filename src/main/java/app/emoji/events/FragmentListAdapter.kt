/*
 * Feeds a fixed list of already-built fragments to a ViewPager2 adapter, with one page per list
 * entry, looked up by index.
 */
package app.emoji.events

import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentActivity
import androidx.viewpager2.adapter.FragmentStateAdapter

class FragmentListAdapter(
    fragmentActivity: FragmentActivity,
    private val fragments: List<Fragment>
) : FragmentStateAdapter(fragmentActivity) {
    /**
     * Returns the same fragment instance for a position every time; the position must be inside
     * the list.
     */
    override fun createFragment(position: Int): Fragment = fragments[position]
    override fun getItemCount(): Int = fragments.size
}
