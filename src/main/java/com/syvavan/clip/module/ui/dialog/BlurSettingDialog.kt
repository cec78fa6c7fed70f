/*
 * A confirm/cancel dialog that gathers a masking type, strength and number, and reports all three
 * through onBlurSettingListener on confirm. The blur and mosaic taps set blurType directly. The
 * two seek bars get BlurStrengthSeekListener and BlurQuantitySeekListener, and each of those
 * receives this dialog instance. All three values start at 0 and are never reset, so a reused
 * instance carries its last choices forward.
 */
package com.syvavan.clip.module.ui.dialog

import app.clip.ui.BlurQuantitySeekListener
import app.clip.ui.BlurStrengthSeekListener
import android.view.LayoutInflater
import android.view.View
import com.syvavan.clip.module.databinding.DialogBlurSettingBinding
import com.qiwu.app.base.dialog.BaseViewBindFullDialog

@Deprecated("弹框导致无法进行拖拽，暂时不使用 。见BlurSettingUI")
class BlurSettingDialog protected constructor() : BaseViewBindFullDialog<DialogBlurSettingBinding>(null) {
    //打码选中的类型
    //1为模糊
    //2为马赛克
    var blurType = 0

    //打码强度
    var strength = 0

    //打码数量
    var number = 0

    /**
     * 打码设置监听器
     * blurType 类型
     * strength 强度
     * number 数量
     */
    var onBlurSettingListener: ((blurType: Int, strength: Int, number: Int) -> Unit)? = null

    /**
     * 打码调节监听器
     */
    var onBlurSeekChangeListener: ((seekType: Int, value: Int) -> Unit)? = null

    /**
     * 初始化数据
     */
    override fun initData() {
    }

    /**
     * 初始化视图
     */
    override fun initView() {
    }

    /**
     * 初始化事件
     */
    override fun initEvent() {
        viewBinding?.apply {
            ivCancel.setOnClickListener {
                onCancelClick(it)
            }
            ivConfirm.setOnClickListener {
                onConfirmClick(it)
            }
            lvBlur.setOnClickListener {
                onBlurClick(it)
            }
            lvMosaic.setOnClickListener {
                onMosaicClick(it)
            }
            // Each seek listener is given this dialog rather than a lambda, which gives it access
            // to the dialog's fields and listeners.
            sbStrength.setOnSeekBarChangeListener(BlurStrengthSeekListener(this@BlurSettingDialog))
            sbQuantity.setOnSeekBarChangeListener(BlurQuantitySeekListener(this@BlurSettingDialog))
        }
    }

    /**
     * 取消
     */
    private fun onCancelClick(v: View) {
        dismiss()
    }

    /**
     * 确认
     */
    private fun onConfirmClick(v: View) {
        // The dialog is dismissed first, then the listener is called with whatever the three
        // fields hold at that moment. For example, tapping mosaic with no seek changes reports (2,
        // 0, 0).
        dismiss()
        this@BlurSettingDialog.onBlurSettingListener?.invoke(blurType, strength, number)
    }

    /**
     * 点击模糊
     */
    private fun onBlurClick(v: View) {
        // The last tap wins: tapping blur then mosaic leaves blurType at 2.
        blurType = 1
    }

    /**
     * 点击马赛克
     */
    private fun onMosaicClick(v: View) {
        blurType = 2
    }

    override fun onCreate() {
        super.onCreate()
        initEvent()
    }

    override fun getRootViewBind(): DialogBlurSettingBinding {
        return DialogBlurSettingBinding.inflate(LayoutInflater.from(context))
    }
}
