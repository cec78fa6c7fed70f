/*
 * Refreshes three adapters on callback, reading each shared reference only when onRefresh runs.
 */
package app.editor2

import kotlin.jvm.internal.Ref

internal class TripleAdaptersRefresher(
    private val firstAdapter: Ref.ObjectRef<*>,
    private val secondAdapter: Ref.ObjectRef<*>,
    private val thirdAdapter: Ref.ObjectRef<*>
) : RefreshCallback {

    /**
     * The first adapter must already be set or the cast throws; the other two are skipped while
     * null.
     */
    override fun onRefresh() {
        (firstAdapter.element as FontStyleAdapter).notifyDataSetChanged()
        (secondAdapter.element as ColorPanelAdapter?)?.notifyDataSetChanged()
        (thirdAdapter.element as ColorListAdapter?)?.notifyDataSetChanged()
    }
}
