/*
 * Animates the photo editor between its normal layout and a layout with the secondary bottom menu
 * open. Opening turns off touch on posterEditorView, grows flBottomContent from dp_105 to dp_320
 * while fading it in and fading llBottomBarContent out, and shrinks flCoverArea; closing runs the
 * mirror image and turns touch back on. The shared isAnimating flag keeps open and close from
 * overlapping, so a call made while one is running is dropped, not queued. The cover-area
 * animations run on their own, posted to the view, with the same 300 ms duration.
 */
package com.syvavan.photoedit.ui

import android.animation.AnimatorListenerAdapter
import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.view.View
import android.view.animation.AccelerateDecelerateInterpolator
import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.view.isVisible
import com.syvavan.libcore.AppResources
import com.syvavan.photoedit.databinding.ActivityPhotoEditorBinding
import com.cynevel.lib.Global

class PhotoEditorUI(val viewBinding: ActivityPhotoEditorBinding) {

    /**
     * Set by open and close before they start, and cleared only in the AnimatorSet end callback;
     * the cover-area animators never touch it.
     */
    @Volatile
    var isAnimating = false

    /**
     * Pixel margins of flCoverArea: on open the top margin goes from marginTopStart to 0 and the
     * bottom margin goes from marginBottomStart to marginBottomEnd (dp_145 plus dp_45).
     */
    val marginTopStart = Global.getDimension(AppResources.dimen.dp_54).toInt()
    val marginBottomStart = Global.getDimension(AppResources.dimen.dp_145).toInt()
    val marginBottomEnd =
        marginBottomStart + Global.getDimension(AppResources.dimen.dp_45).toInt()

    /**
     * Collapsed and expanded pixel heights of flBottomContent, which computeCoverAreaTargetScaleY
     * also uses to size the shrunken cover area.
     */
    val bottomContentHeightStart: Float = Global.getDimension(AppResources.dimen.dp_105)
    val bottomContentHeightEnd: Float = Global.getDimension(AppResources.dimen.dp_320)
    val bottomContentDelta = bottomContentHeightEnd - bottomContentHeightStart

    // 唤起二级菜单的动画
    fun openBottomContentAnimal() {
        if (isAnimating) {
            return
        }
        isAnimating = true
        // Touch on the editor view stays off while the menu is open, until
        // closeBottomContentAnimal turns it back on.
        viewBinding.posterEditorView.setCanTouch(false)
        animateCoverAreaShrink()
        val height = intArrayOf(
            Global.getDimension(AppResources.dimen.dp_105).toInt(),
            Global.getDimension(AppResources.dimen.dp_320).toInt()
        )
        // Made visible before the fade-in so the height and alpha changes can be seen; closing
        // hides it again at its end.
        val flBottomContent = viewBinding.flBottomContent.apply {
            isVisible = true
        }
        val llBottomBarContent = viewBinding.llBottomBarContent

        // 高度动画
        val heightAnim = ValueAnimator.ofInt(*height).apply {
            duration = 300
            // Assigning layoutParams back, rather than only changing the height field, is what
            // requests a new layout on each frame.
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                flBottomContent.layoutParams.apply {
                    this.height = value
                }.let {
                    flBottomContent.layoutParams = it
                }
            }
        }

        // 透明度动画
        val flBottomContentAlphaAnim =
            ObjectAnimator.ofFloat(flBottomContent, View.ALPHA, 0f, 1f).apply {
                duration = 300
            }
        val llBottomBarContentAlphaAnim =
            ObjectAnimator.ofFloat(llBottomBarContent, View.ALPHA, 1f, 0f).apply {
                duration = 300
            }

        val animatorSet = AnimatorSet().apply {
            playTogether(heightAnim, flBottomContentAlphaAnim, llBottomBarContentAlphaAnim)
            addListener(object : AnimatorListenerAdapter() {
                // The bar is hidden only once its fade reaches 0, and then the flag is released so
                // a close can start.
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    llBottomBarContent.isVisible = false
                    isAnimating = false
                }
            })
        }
        animatorSet.start()
    }

    // 收起二级菜单的动画
    fun closeBottomContentAnimal() {
        if (isAnimating) {
            return
        }
        isAnimating = true
        viewBinding.posterEditorView.setCanTouch(true)
        animateCoverAreaExpand()
        val height = intArrayOf(
            Global.getDimension(AppResources.dimen.dp_320).toInt(),
            Global.getDimension(AppResources.dimen.dp_105).toInt()
        )
        val flBottomContent = viewBinding.flBottomContent
        val llBottomBarContent = viewBinding.llBottomBarContent.apply {
            isVisible = true
        }

        // 高度动画
        val heightAnim = ValueAnimator.ofInt(*height).apply {
            duration = 300
            addUpdateListener { animation ->
                val value = animation.animatedValue as Int
                flBottomContent.layoutParams.apply {
                    this.height = value
                }.let {
                    flBottomContent.layoutParams = it
                }
            }
        }

        // 透明度动画
        val flBottomContentAlphaAnim =
            ObjectAnimator.ofFloat(flBottomContent, View.ALPHA, 1f, 0f).apply {
                duration = 300
            }
        val llBottomBarContentAlphaAnim =
            ObjectAnimator.ofFloat(llBottomBarContent, View.ALPHA, 0f, 1f).apply {
                duration = 300
            }

        val animatorSet = AnimatorSet().apply {
            playTogether(heightAnim, flBottomContentAlphaAnim, llBottomBarContentAlphaAnim)
            addListener(object : AnimatorListenerAdapter() {
                override fun onAnimationEnd(animation: android.animation.Animator) {
                    // Hidden only after fading to 0, so the collapsed panel drops out of layout
                    // and touch.
                    flBottomContent.isVisible = false
                    isAnimating = false
                }
            })
        }
        animatorSet.start()
    }

    private fun animateCoverAreaShrink() {
        val flCoverArea = viewBinding.flCoverArea
        // Posted so width and height are read after layout; a pivot at the top centre keeps the
        // top edge fixed while the area scales down.
        flCoverArea.post {
            flCoverArea.pivotX = flCoverArea.width / 2f
            flCoverArea.pivotY = 0f
            val originalHeight = flCoverArea.height
            val finalScale = computeCoverAreaTargetScaleY(originalHeight.toFloat())

            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    val progress = valueAnimator.animatedFraction
                    // At progress 0.5, the top margin is half of marginTopStart, the bottom margin
                    // is halfway from dp_145 to dp_190 in pixels, and the scale is halfway from 1
                    // to finalScale.
                    val newMarginTop = (marginTopStart * (1 - progress)).toInt()
                    val newMarginBt =
                        (marginBottomStart + (marginBottomEnd - marginBottomStart) * progress).toInt()
                    val newScale = 1f + (finalScale - 1f) * progress

                    // The cast requires flCoverArea to sit in a ConstraintLayout; any other parent
                    // throws ClassCastException.
                    val lp = flCoverArea.layoutParams as ConstraintLayout.LayoutParams
                    lp.topMargin = newMarginTop
                    lp.bottomMargin = newMarginBt
                    flCoverArea.layoutParams = lp
                    flCoverArea.scaleX = newScale
                    flCoverArea.scaleY = newScale
                }
            }.start()
        }
    }

    /**
     * 计算状态C下图片区域的目标缩放比例 (scaleY)。
     *
     * @param originalHeight flCoverArea 的原始高度。
     * @return 一个建议的 scaleY 值。
     */
    private fun computeCoverAreaTargetScaleY(originalHeight: Float): Float {
        // Takes the panel's growth (dp_320 minus dp_105), subtracts the space freed by the top
        // margin (dp_54) and by dp_145 minus dp_105, and removes the rest from the height, then
        // takes the ratio less 0.05. In dp for a 484 dp area: 484 - (215 - (54 + 40)) = 363, and
        // 363 / 484 = 0.75 gives 0.70. A zero height gives a non-finite result.
        val constraintMarginBottom = Global.getDimension(AppResources.dimen.dp_145)
        val containerTop = Global.getDimension(AppResources.dimen.dp_54)
        val areaBottom = constraintMarginBottom - bottomContentHeightStart
        val finalTopC = containerTop

        val finalBottomC = areaBottom
        val finalHeightC =
            originalHeight - (bottomContentHeightEnd - bottomContentHeightStart - (finalTopC + finalBottomC))
        val finalScaleY = finalHeightC / originalHeight
        return finalScaleY - 0.05f
    }

    /**
     * 动画：flCoverArea 从缩放状态 C 逆向扩展回状态 B (恢复正常大小)。
     */
    private fun animateCoverAreaExpand() {
        val flCoverArea = viewBinding.flCoverArea
        flCoverArea.post {
            // The start scale is recomputed from the current layout height inside post, not
            // carried over from the shrink.
            val initialScaleY =
                computeCoverAreaTargetScaleY(flCoverArea.height.toFloat())
            flCoverArea.pivotX = flCoverArea.width / 2f
            flCoverArea.pivotY = 0f
            ValueAnimator.ofFloat(0f, 1f).apply {
                duration = 300
                interpolator = AccelerateDecelerateInterpolator()
                addUpdateListener { valueAnimator ->
                    val progress = valueAnimator.animatedFraction
                    // This reverses the shrink: the top margin goes from 0 to marginTopStart, the
                    // bottom margin from marginBottomEnd to marginBottomStart, and the scale from
                    // initialScaleY to 1.
                    val newMarginTop = (marginTopStart * progress).toInt()
                    val newMarginBt =
                        (marginBottomEnd + (marginBottomStart - marginBottomEnd) * progress).toInt()
                    val newScale = initialScaleY + (1f - initialScaleY) * progress
                    val lp = flCoverArea.layoutParams as ConstraintLayout.LayoutParams
                    lp.topMargin = newMarginTop
                    lp.bottomMargin = newMarginBt
                    flCoverArea.layoutParams = lp
                    flCoverArea.scaleX = newScale
                    flCoverArea.scaleY = newScale
                }
            }.start()
        }
    }
}
