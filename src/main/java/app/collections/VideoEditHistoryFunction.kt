/*
 * Logs each edit as JSON and stores it on a private HistoryRecord, which trims its oldest entries
 * once it holds more than 50.
 */
package app.collections

import app.editor.ui.UiControlDispatcher
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.lib.utils.LogUtil

class VideoEditHistoryFunction(
    videoEditingUIControl: UiControlDispatcher
) {
    private val history = HistoryRecord()

    fun addHistory(data: EditHistoryData) {
        LogUtil.i(
            "VideoEditHistoryRecordFunction",
            "addHistory：" + GsonUtil.toJson(data)
        )
        history.push(data)
    }
}
