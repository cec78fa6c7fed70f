/*
 * Confirms the title text: it stores the text on the host, appends a title built from it and the
 * saved config, saves the text in the view model, schedules a refresh and records the title data
 * in history.
 */
package app.caption

import app.clip.glue.StringUtils
import com.syvavan.clip.module.util.GsonUtil
import app.editor2.OnStringConfirmListener
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.cynevel.lib.Global

class TitleConfirmListener(val host: CaptionEditor) : OnStringConfirmListener {
    override fun onConfirm(text: String) {
        // Set first because appendTitle and saveTitle both read host.titleText rather than the
        // text parameter.
        host.titleText = text
        val lid = host.viewModel.localId ?: 0L
        val key = StringUtils.concat("cartoonTitleConfig_", lid, "key")
        val raw = MmkvStore.readMmkvString(SrtConfig::class.java, "clazz", key)
        val cfg = raw?.let { GsonUtil.fromJson(it, SrtConfig::class.java) } ?: SrtConfig.titleDefault()
        host.nvsSteamViewModel.appendTitle(host.titleText, cfg, host.titleScaleRotate)
        host.viewModel.saveTitle(host.titleText)
        // Refresh shortly after the title has been added
        Global.getMainThreadHandler().postDelayed(host.refreshRunnable, 50)
        host.viewModel.addHistory(host.nvsSteamViewModel.titleData)
    }
}
