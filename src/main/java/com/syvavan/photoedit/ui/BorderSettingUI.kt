/*
 * Reuses the cover picker with adapter type 2 and a border title.
 */
package com.syvavan.photoedit.ui

import android.content.Context

class BorderSettingUI(context: Context) : CoverSettingUI(2, context) {


    override fun initView() {
        super.initView()
        viewBinding.tvCoverTitle.text = "边框"
    }


}
