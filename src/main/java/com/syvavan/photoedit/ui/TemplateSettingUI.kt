/*
 * Reuses the cover-picker bottom sheet built with argument 3 and sets its title text once the base
 * setup has run.
 */
package com.syvavan.photoedit.ui

import android.content.Context
import com.syvavan.photoedit.databinding.BottomSheetCoverPickerBinding

class TemplateSettingUI(context: Context) : CoverSettingUI(3, context) {

    override fun initView() {
        super.initView()
        (viewBinding as BottomSheetCoverPickerBinding).tvCoverTitle.text = "模板"
    }

}
