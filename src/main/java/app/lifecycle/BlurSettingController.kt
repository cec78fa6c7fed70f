/*
 * Drives the blur or mosaic settings panel held in a ViewStub: it inflates the panel on first
 * show, wires its buttons and seek bars, and reports choices through the optional callbacks. Mode,
 * strength and quantity are stored here and updated by the click handlers and the two seek bar
 * listeners. It watches the owner's lifecycle to hide the panel on pause and drop the views on
 * destroy.
 */
package app.lifecycle

import android.view.View
import androidx.databinding.ViewStubProxy
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.LifecycleEventObserver
import androidx.lifecycle.LifecycleOwner
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.databinding.DialogBlurSettingBinding

/**
 * 设置马赛克替换模式
 */
class BlurSettingController(
    private val viewStub: ViewStubProxy,
    lifecycleOwner: LifecycleOwner
) : LifecycleEventObserver {

    private var contentView: View? = null
    var binding: DialogBlurSettingBinding? = null
    var onVisibilityChanged: ((Boolean) -> Unit)? = null
    var onValueChanged: ((mode: Int, strength: Int, quantity: Int) -> Unit)? = null
    var onModeChanged: ((mode: Int) -> Unit)? = null
    var onCancel: (() -> Unit)? = null

    /**
     * Starts at 2, the value that lvMosaic's click handler selects.
     */
    @JvmField
    var mode = 2 //模式
    var strength = 50 //强度
    var quantity = 50 //数量

    init {
        // At construction contentView is still null, so this call returns at once; the listeners
        // are actually bound from show.
        bindListeners()

        lifecycleOwner.lifecycle.addObserver(this)
    }

    private fun bindListeners() {
        if (contentView == null || binding == null) {
            //数据没有绑定 View，不需要绑定事件
            return
        }

        binding!!.run {

            ivCancel.setOnClickListener {
                hide(false)
                onCancel?.invoke()
            }
            ivConfirm.setOnClickListener {
                hide(true)
            }

            lvBlur.setOnClickListener {
                mode = 1
            }
            lvMosaic.setOnClickListener {
                mode = 2
            }

            sbStrength.setOnSeekBarChangeListener(StrengthSeekBarListener(this@BlurSettingController))

            sbQuantity.setOnSeekBarChangeListener(QuantitySeekBarListener(this@BlurSettingController))
            // A view holds one click listener, so these replace the ones set above: lvBlur selects
            // mode 1 and lvMosaic selects mode 2, as above.
            lvBlur.setOnClickListener {
                setMode(1)
                onModeChanged?.invoke(mode)
            }
            lvMosaic.setOnClickListener {
                setMode(2)
                onModeChanged?.invoke(mode)
            }

        }
    }

    override fun onStateChanged(source: LifecycleOwner, event: Lifecycle.Event) {
        when (event) {
            Lifecycle.Event.ON_PAUSE -> {
                // hide(false) is called even when the panel is already hidden, so once the panel
                // exists, onVisibilityChanged fires with false on each pause.
                hide(false)
            }
            Lifecycle.Event.ON_DESTROY -> {
                contentView = null
                binding = null
            }
            else -> {}
        }
    }

    fun show() {
        if (contentView == null) {
            // Inflation happens only on the first show; later calls just make the inflated view
            // visible again.
            contentView = viewStub.viewStub?.inflate()
            binding = DialogBlurSettingBinding.bind(contentView!!)

            bindListeners()
        }
        contentView?.visibility = View.VISIBLE
    }

    fun hide(success: Boolean) {
        // Before the first show there is no view, so nothing is hidden and no callback fires.
        val contentView = contentView ?: return

        if (contentView.visibility == View.VISIBLE) {
            contentView.visibility = View.GONE
        }

        onVisibilityChanged?.invoke(success)
    }

    fun setMode(mode: Int) {
        this.mode = mode
        // The mode is stored even without a binding, but the icons then stay as they were.
        val binding = binding ?: return

        // Mode 1 shows the quantity row. Mode 2 makes it INVISIBLE, which keeps its space in the
        // layout. Any other value changes no view.
        when (mode) {
            1 -> {
                binding.ivBlur.setImageResource(ModuleResources.mipmap.icon_indistinct_p)
                binding.ivMosaic.setImageResource(ModuleResources.mipmap.icon_mosaic_n)
                binding.llQuantity.visibility = View.VISIBLE
            }
            2 -> {
                binding.ivBlur.setImageResource(ModuleResources.mipmap.icon_indistinct_n)
                binding.ivMosaic.setImageResource(ModuleResources.mipmap.icon_mosaic_p)
                binding.llQuantity.visibility = View.INVISIBLE
            }
            else -> {}
        }
    }
}
