/*
 * Holds the last FilterResp in one Filters box, made on the first read of filterLazy and shared
 * afterwards.
 */
package app.model3

import com.syvavan.clip.module.bean.httpbean.FilterResp

/**
 * The filter list the backend last answered, kept for the timeline's filter lookups.
 */
object TimelineFilterFinder {
    class Filters {
        var filterResp: FilterResp? = null
    }

    val filterLazy: Lazy<Filters> = lazy { Filters() }
}
