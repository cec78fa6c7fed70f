/*
 * Re-applies the current draft's stored subtitle config when the user confirms. It reads the JSON
 * from MmkvStore under a key built from the draft id, or 0 if the id is null, parses it into a
 * SrtConfig, falls back to a default sized for the canvas height, and applies the result with
 * true. Nothing is written back.
 */
package app.clip.glue

import com.syvavan.clip.module.util.GsonUtil
import app.subtitle.MmkvStore
import com.syvavan.clip.module.bean.SrtConfig
import com.syvavan.clip.module.ui.act.VideoEditingAct
import app.editor2.OnConfirmListener

class SrtDefaultConfirmListener(
    private val activity: VideoEditingAct,
) : OnConfirmListener {

    override fun onConfirm() {
        val canvasHeight = activity.canvasHeight
        val json =
            MmkvStore.readMmkvString(
                SrtConfig::class.java,
                "clazz",
                StringUtils.concat("cartoonSrtConfig_", activity.mViewModel.draftId ?: 0L, "key")
            )
        // Falls back to the default only when no JSON is stored or when parsing yields null.
        val config =
            (if (json == null) null else GsonUtil.fromJson(json, SrtConfig::class.java) as SrtConfig?)
                ?: SrtConfig.srtDefaultByHeight(canvasHeight.toFloat())
        activity.applySrtConfig(config, true)
    }
}
