/*
 * Comic redraw panel built on the redraw fragment's binding: it hides the clip title and subtitle
 * text and shows the similarity seek bar. Through MediaInfo it reports the trimmed prompt as its
 * text and the similarity as its title. A SimilarityChangeListener keeps the similarity value and
 * the three label colours in step with the seek bar.
 */
package app.model

import R.ToastUtil
import android.text.TextUtils
import android.view.View
import androidx.core.content.ContextCompat
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.FragRedrawBinding
import com.syvavan.libcore.base.BaseUI
import com.cynevel.lib.utils.LogUtil

//漫画重绘
class BaskCartoonUI(binding: FragRedrawBinding) : BaseUI<FragRedrawBinding>(binding), MediaInfo {
    val tag = "BaskCartoonUI"
    val context = binding.getRoot().getContext()
    /**
     * Starts at 50 from init. SimilarityChangeListener then overwrites it with the seek bar
     * progress, capped at 99.
     */
    var similarity: Int = 0
        set(value) {
            field = value
        }

    override fun initEvent() {
        viewBinding.sbSimilarity.setOnSeekBarChangeListener(SimilarityChangeListener(this))
    }

    override fun getText(): String {
        return viewBinding.textKey.getText().toString().trim() //提示词
    }

    /**
     * Sent as the title of a draw request, as decimal text: for example "50" before the seek bar
     * is moved.
     */
    override fun getTitle(): String {
        return similarity.toString()
    }

    /**
     * A prompt of only spaces trims to empty, so it also shows the toast and blocks drawing.
     */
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

    override fun initView() {
        LogUtil.i(tag, "BaskCartoonUI initView")
        viewBinding.tvClipTitle.visibility = View.GONE
        viewBinding.textSrt.visibility = View.GONE
        viewBinding.clSimilarity.visibility = View.VISIBLE

    }

    /**
     * This runs after tag and context are initialised, because they are declared above it. Setting
     * similarity here does not move the seek bar.
     */
    init {
        initView()
        initEvent()
        similarity = 50
    }

    companion object {
        //根据相似度选择颜色 0低相似度 2中等相似度 3高相似度
        fun updateSimilarityColor(ui: BaskCartoonUI, colorType: Int) {
            ui.viewBinding.tvLowSimilarity.setTextColor(
                ContextCompat.getColor(
                    ui.context,
                    R.color.color_FF999999
                )
            )
            ui.viewBinding.tvModerateSimilarity.setTextColor(
                ContextCompat.getColor(
                    ui.context,
                    R.color.color_FF999999
                )
            )
            ui.viewBinding.tvHighSimilarity.setTextColor(
                ContextCompat.getColor(
                    ui.context,
                    R.color.color_FF999999
                )
            )
            when (colorType) {
                0 -> ui.viewBinding.tvLowSimilarity.setTextColor(
                    ContextCompat.getColor(
                        ui.context,
                        R.color.white
                    )
                )

                2 -> ui.viewBinding.tvModerateSimilarity.setTextColor(
                    ContextCompat.getColor(
                        ui.context,
                        R.color.white
                    )
                )

                3 -> ui.viewBinding.tvHighSimilarity.setTextColor(
                    ContextCompat.getColor(
                        ui.context,
                        R.color.white
                    )
                )

            }

        }
    }
}
