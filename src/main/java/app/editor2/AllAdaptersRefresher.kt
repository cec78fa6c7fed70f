/*
 * Refreshes three adapters on callback. Each shared reference is read only when onRefresh runs,
 * cast to its adapter type, and skipped while it is still null.
 */
package app.editor2

import kotlin.jvm.internal.Ref

internal class AllAdaptersRefresher(
    private val firstAdapter: Ref.ObjectRef<*>,
    private val secondAdapter: Ref.ObjectRef<*>,
    private val thirdAdapter: Ref.ObjectRef<*>
) : RefreshCallback {

    /**
     * Null elements are skipped, so this can run before any adapter is created.
     */
    override fun onRefresh() {
        (firstAdapter.element as FontStyleAdapter?)?.notifyDataSetChanged()
        (secondAdapter.element as ColorPanelAdapter?)?.notifyDataSetChanged()
        (thirdAdapter.element as ColorListAdapter?)?.notifyDataSetChanged()
    }
}
