/*
 * setVisibility applies the given visibility value to the first LinearLayout passed in.
 */
package app.clip.glue

import android.widget.LinearLayout

object ViewUtils {
    /**
     * 设置 View 的可见性
     */
    fun setVisibility(preview: LinearLayout, bindingPreview: String, binding_lav_videoEdit: LinearLayout, bindingMain: String, visibility: Int) {
        preview.visibility = visibility

    }
}
