/*
 * Pushes a FontStyle onto the caption currently selected in the dialog's cover. If a data entry
 * with that caption's zValue is found, its old text color, outline color and outline width are
 * saved before the new ones are stored. The live caption then gets its text color, outline and
 * outline width, with colors converted by CaptionFactory.toNvsColor, and the cover redraws.
 */
package textwatermark

import android.util.Log
import com.syvavan.clip.module.bean.FontStyle
import app.subtitle.CaptionFactory

class StyleApplier(private val host: TextWaterMarkDialog) {

    fun applyStyle(style: FontStyle) {
        host.captionHolder?.let { model ->

            if (model.cover.currentCaption != null) {

                // Missing caption data gives zValue -1. A negative index skips only the data
                // update, and the live caption below is still restyled.
                val index = model.cover.findCaptionIndex(model.cover.getCurrentCaptionData()?.zValue ?: -1)

                if (index >= 0) {

                    Log.d(model.cover.logTag, "onColorConfig index:$index")

                    model.cover.captionDataList?.get(index)?.let {
                        it.oldTextColor = it.textColor
                    }

                    model.cover.captionDataList!![index].apply {
                        oldOutLineColor = outLineColor
                    }

                    model.cover.captionDataList!![index].apply {
                        oldOutLineWidth = outLineWidth
                    }

                    model.cover.captionDataList?.get(index)?.textColor = style.fontColor
                    model.cover.captionDataList!![index].outLineColor = style.borderColor
                    // borderWidth must be non-null here and at the outline width below, or the !!
                    // throws.
                    model.cover.captionDataList!![index].outLineWidth = style.borderWidth!!
                }

                model.cover.currentCaption!!.apply {

                    textColor =
                        CaptionFactory.toNvsColor(style.fontColor)

                    setDrawOutline(true)

                    outlineColor =
                        CaptionFactory.toNvsColor(style.borderColor)

                    outlineWidth = style.borderWidth!!.toFloat()

                }

                model.cover.seekTo(0)
                model.cover.refreshDrawRect()
            }
        }
    }
}
