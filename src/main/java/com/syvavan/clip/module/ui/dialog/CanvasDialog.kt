/*
 * Shows a full-screen picker for one canvas property, chosen by canvasType: 1 lists background
 * colors, 2 lists canvas styles, 3 lists blur strengths, and other values leave the list without
 * an adapter. onCreate runs initView, which builds the single adapter for that type. It then runs
 * initData, which fills that adapter from VideoEditingVModel LiveData or a fixed list, and finally
 * initEvent, which connects adapter taps to the public listeners. Each pick goes out at once with
 * the allSelected flag. The apply-to-all row re-sends the current pick after a ConfirmPopup.
 */
package com.syvavan.clip.module.ui.dialog

import android.content.Context
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.ViewModelProvider
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.clip.ui.CanvasBlurAdapter
import app.clip.ui.CanvasColorAdapter
import app.clip.ui.CanvasStyleAdapter
import app.clip.ui.ConfirmHandler
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.CanvasBlur
import com.syvavan.clip.module.bean.CanvasStyle
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.databinding.DialogCanvasBinding
import com.syvavan.clip.module.ui.viewmodel.VideoEditingVModel
import com.syvavan.clip.module.widget.ConfirmPopup
import com.lxj.xpopup.XPopup
import com.qiwu.app.base.dialog.BaseViewBindFullDialog
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil

/**
 * context must be an AppCompatActivity: it is cast for the ViewModel lookup and again as the
 * LiveData lifecycle owner, and any other Context throws ClassCastException.
 */
class CanvasDialog(context: Context, val canvasType: Int) :
    BaseViewBindFullDialog<DialogCanvasBinding>(context) {

    /**
     * Only the adapter that matches canvasType is created, in initView; reading any of the other
     * two throws UninitializedPropertyAccessException.
     */
    lateinit var canvasColorAdapter: CanvasColorAdapter
    lateinit var canvasStyleAdapter: CanvasStyleAdapter
    lateinit var canvasBlurAdapter: CanvasBlurAdapter
    /**
     * Host callbacks. The Boolean is always the current allSelected value. A null listener means
     * the event is dropped without error.
     */
    var onClickColorListener: ((MultiColorInfo, Boolean) -> Unit)? = null
    var onClickStyleListener: ((CanvasStyle, Boolean) -> Unit)? = null
    var onClickBlurListener: ((Float, Boolean) -> Unit)? = null
    /**
     * Starts false and flips only inside toggleSelectAll.
     */
    private var allSelected: Boolean = false
    var confirmPopup: ConfirmPopup? = null
    val TAG = "CanvasDialog"

    init {
        builder.hasShadowBg(false)
        builder.shadowBgColor(Color.TRANSPARENT)
    }

    /**
     * Scoped to the activity, so this dialog gets the same VideoEditingVModel instance as anything
     * else in that activity; it is initialized after the init block, following declaration order.
     */
    private val videoEditingViewModel =
        ViewModelProvider(context as AppCompatActivity)[VideoEditingVModel::class.java]


    override fun initData() {
        when (canvasType) {
            1 -> {
                // Because the activity is the owner, LiveData delivery follows the activity's
                // lifecycle, not the dialog's.
                videoEditingViewModel.loadBackgroundColorData().observe(
                    context as AppCompatActivity
                ) { data ->
                    onColorDataLoaded(data)
                }
            }

            2 -> {

                videoEditingViewModel.loadVideoConfig().observe(
                    context as AppCompatActivity
                ) { data ->
                    onStyleDataLoaded(data)
                }

            }

            3 -> {
                // A fixed list with one text-labelled first entry and four numbered strengths, so
                // the adapter is filled synchronously with no loading step.
                val canvasBlurList = arrayListOf<CanvasBlur>()
                canvasBlurList.add(CanvasBlur("无"))
                canvasBlurList.add(CanvasBlur("1"))
                canvasBlurList.add(CanvasBlur("2"))
                canvasBlurList.add(CanvasBlur("3"))
                canvasBlurList.add(CanvasBlur("4"))
                canvasBlurAdapter.setDataList(canvasBlurList)
                canvasBlurAdapter.notifyDataSetChanged()
            }

            else -> {

            }
        }
    }

    /**
     * Only a SUCCESS state replaces the list; loading or error states leave the current items
     * untouched, and a null payload is passed straight to the adapter.
     */
    private fun onColorDataLoaded(data: StateData<*>) {
        if (data.status == StateData.DataStatus.SUCCESS) {
            canvasColorAdapter.setDataList(data.data as List<MultiColorInfo>?)
            canvasColorAdapter.notifyDataSetChanged()
        }
    }

    private fun onStyleDataLoaded(data: StateData<*>) {
        if (data.status == StateData.DataStatus.SUCCESS) {
            LogUtil.i(TAG, "")
            // Two placeholder entries go ahead of the loaded styles, so three loaded styles give
            // the adapter five items, and a null list leaves only the two.
            val styles = data.data as List<CanvasStyle>?
            val arr = arrayListOf<CanvasStyle>()
            arr.add(CanvasStyle("无", ""))
            arr.add(CanvasStyle("无", ""))
            if (styles != null) {
                arr.addAll(styles)
            }
            canvasStyleAdapter.setDataList(arr)
            canvasStyleAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Must run after initView, because it assigns callbacks on the adapter created there.
     */
    override fun initEvent() {
        if (null == viewBinding) {
            return
        }
        // A tap that reaches the root view closes the dialog.
        viewBinding!!.rootView.setOnClickListener {
            onRootClick()
        }
        viewBinding!!.ivCancel.setOnClickListener {
            onCancelClick(it)
        }
        // Cancel and confirm both only dismiss; picks were already delivered to the listeners as
        // they were made, so nothing is committed or reverted here.
        viewBinding!!.ivConfirm.setOnClickListener {
            onConfirmClick(it)
        }

        if (canvasType == 1) {
            canvasColorAdapter.onColorSelected = {
                onColorSelected(it)
            }
        }
        if (canvasType == 2) {
            canvasStyleAdapter.onStyleSelected = {
                onStyleSelected(it)
            }
        }
        if (canvasType == 3) {
            canvasBlurAdapter.onStrengthSelected = {
                onBlurSelected(it)
            }
        }


    }

    private fun onCancelClick(v: View) {
        dismiss()
    }

    private fun onConfirmClick(v: View) {
        dismiss()
    }


    /**
     * Sets the title and creates exactly one adapter for canvasType; for any other type no adapter
     * is attached and all three lateinit fields stay unset.
     */
    override fun initView() {

        if (null == viewBinding) {
            return
        }
        viewBinding?.recyclerView?.layoutManager =
            LinearLayoutManager(context, RecyclerView.HORIZONTAL, false)

        when (canvasType) {
            1 -> {
                viewBinding!!.tvBlurTitle.text = "画布颜色"
                canvasColorAdapter = CanvasColorAdapter()
                viewBinding?.recyclerView?.adapter = canvasColorAdapter
            }

            2 -> {
                viewBinding!!.tvBlurTitle.text = "画布样式"
                canvasStyleAdapter = CanvasStyleAdapter()
                viewBinding?.recyclerView?.adapter = canvasStyleAdapter
            }

            3 -> {
                viewBinding!!.tvBlurTitle.text = "画布模糊"
                canvasBlurAdapter = CanvasBlurAdapter()
                viewBinding?.recyclerView?.adapter = canvasBlurAdapter
            }
        }


        // The apply-to-all row is wired for every canvasType, including ones without an adapter.
        viewBinding!!.llSelectAll.setOnClickListener {
            startToggleSelectAll()
        }

    }


    /**
     * Order matters: initView creates the adapter that initData fills and that initEvent attaches
     * callbacks to.
     */
    override fun onCreate() {
        super.onCreate()
        initView()
        initData()
        initEvent()
    }

    override fun getRootViewBind(): DialogCanvasBinding {
        return DialogCanvasBinding.inflate(LayoutInflater.from(context))
    }


    /**
     * The prompt text depends on the current flag, but the flag itself changes only when
     * ConfirmHandler runs the toggleSelectAll action, not here.
     */
    private fun startToggleSelectAll() {
        confirmPopup = XPopup.Builder(context)
            .asCustom(ConfirmPopup(context, if (allSelected) "确认取消应用到全部？" else "确认应用到全部？", "确认", ConfirmHandler(this) {
                toggleSelectAll()
            })) as ConfirmPopup
        confirmPopup?.show()
    }

    private fun toggleSelectAll() {
        // 切换 allSelected 并更新 UI 状态
        allSelected = !allSelected
        if (allSelected) {
            viewBinding!!.imgCheck.setImageResource(ModuleResources.mipmap.img_circle_check_selector)
            viewBinding!!.textCheck.setTextColor(Color.parseColor("#25C1FF"))
        } else {
            viewBinding!!.imgCheck.setImageResource(ModuleResources.mipmap.img_circle_white_check)
            viewBinding!!.textCheck.setTextColor(Color.parseColor("#DEFFFFFF"))
        }

        // Re-sends the current pick with the new flag so the host learns about the change; if the
        // adapter has no selection, no listener is called.
        when (canvasType) {
            1 -> {
                canvasColorAdapter.selectedColor?.run {
                    onClickColorListener?.invoke(this, allSelected)
                }
            }

            2 -> {
                canvasStyleAdapter.selectedStyle?.run {
                    onClickStyleListener?.invoke(this, allSelected)
                }
            }

            3 -> {
                // A strength of 0.0f is not forwarded, so toggling with that value only changes
                // the checkbox look.
                if (canvasBlurAdapter.selectedStrength != 0.0f) {
                    onClickBlurListener?.invoke(
                        canvasBlurAdapter.selectedStrength,
                        allSelected
                    )
                }
            }

            else -> {

            }
        }


    }

    private fun onRootClick() {
        dismiss()
    }

    /**
     * Runs on each adapter tap and uses the flag as it stands now; for example, a pick made after
     * apply-to-all was enabled arrives with true.
     */
    private fun onColorSelected(color: MultiColorInfo) {
        LogUtil.d("点击画布颜色:${color.mStringValue}")
        onClickColorListener?.invoke(color, allSelected)
    }

    private fun onStyleSelected(style: CanvasStyle) {
        LogUtil.d("点击画布样式:${style}")
        onClickStyleListener?.invoke(style, allSelected)
    }

    private fun onBlurSelected(strength: Float) {
        LogUtil.d("点击画布模糊:${strength}")
        onClickBlurListener?.invoke(strength, allSelected)
    }

}
