package app.editor2

import kotlin.jvm.internal.Ref

internal class AllAdaptersRefresher(
    private val firstAdapter: Ref.ObjectRef<*>,
    private val secondAdapter: Ref.ObjectRef<*>,
    private val thirdAdapter: Ref.ObjectRef<*>
) : RefreshCallback {

    /**
     * Each adapter is optional and skipped when null. An element of another type throws
     * ClassCastException.
     */
    override fun onRefresh() {
        (firstAdapter.element as FontAdapter?)?.notifyDataSetChanged()
        (secondAdapter.element as ColorAdapter?)?.notifyDataSetChanged()
        (thirdAdapter.element as FontSizeAdapter?)?.notifyDataSetChanged()
    }
}
