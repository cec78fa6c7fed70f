/*
 * Orders Content items by ascending index, throwing if either argument is null.
 */
package app.elimination2

import com.syvavan.clip.module.bean.Content

class ContentIndexComparator : Comparator<Content?> {

    override fun compare(c1: Content?, c2: Content?): Int {
        return compareValues(c1!!.index, c2!!.index)
    }
}
