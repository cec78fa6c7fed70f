/*
 * Plain redraw panel: it leaves the shared layout unchanged and reports the trimmed prompt as its
 * text and an empty title. It refuses to draw and shows a toast when the prompt is empty.
 */
package app.model

import R.ToastUtil
import android.text.TextUtils
import com.syvavan.clip.module.databinding.FragRedrawBinding
import com.syvavan.libcore.base.BaseUI

//普通重绘
class PlainRedrawUI(binding: FragRedrawBinding) : BaseUI<FragRedrawBinding>(binding), MediaInfo {
    override fun getText(): String {
        return viewBinding.textKey.getText().toString()
            .trim() //提示词
    }

    /**
     * This panel always returns an empty title, so no similarity value is sent.
     */
    override fun getTitle(): String {
        return ""
    }

    override fun initView() {
    }

    override fun initEvent() {
    }

    override fun isEnabled(): Boolean {
        val title = getText()
        if (TextUtils.isEmpty(title)) {
            ToastUtil.showToast(
                "请编辑有效推导词",
                viewBinding.getRoot().getContext()
            )
            return false
        }
        return true
    }
}
