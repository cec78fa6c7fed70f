/*
 * Refreshes three adapters on callback, reading each shared reference only when onRefresh runs.
 */
package app.editor2

import kotlin.jvm.internal.Ref

internal class MixedAdaptersRefresher(
    private val firstAdapter: Ref.ObjectRef<*>,
    private val secondAdapter: Ref.ObjectRef<*>,
    private val thirdAdapter: Ref.ObjectRef<*>
) : RefreshCallback {

    /**
     * The first two casts are non-null, so a null element there throws; only the third adapter may
     * be absent.
     */
    override fun onRefresh() {
        (firstAdapter.element as FontStyleAdapter).notifyDataSetChanged()
        (secondAdapter.element as ColorPanelAdapter).notifyDataSetChanged()
        (thirdAdapter.element as ColorListAdapter?)?.notifyDataSetChanged()
    }
}
