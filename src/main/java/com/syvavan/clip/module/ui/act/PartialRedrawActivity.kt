/*
 * Lets the user paint a mask over an image and send it with a prompt for partial redraw, then
 * hands the resulting image path back to the caller. initData reads the work id, index, clip and
 * image size from the intent, loads the draft through WorkInfoViewModel, sizes the brush view
 * after layout and loads the background through Glide into PartialRedrawTarget. onGenerateClick
 * scales the brush view's paintBitmap up to canvasWidth by canvasHeight and passes it to
 * NewRedrawViewModel. onViewReady observes that result, reloads the new image and clears the mask.
 * finishWithResult returns resultMap keyed by currentIndex.
 */
package com.syvavan.clip.module.ui.act

import R.ToastUtil
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Resources
import android.graphics.Bitmap
import android.graphics.Canvas
import android.graphics.Color
import android.graphics.Rect
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.clip.glue.PartialRedrawHolder
import app.clip.glue.PartialRedrawListenerHolder
import app.clip.glue.PartialRedrawTarget
import app.clip.glue.RedrawMode
import app.video.editing.ReDrawBean
import com.bumptech.glide.Glide
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.ActivityPartialRedrawBinding
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.dialog.RedrawInputDialog
import com.syvavan.clip.module.ui.viewmodel.NewRedrawViewModel
import com.syvavan.clip.module.ui.viewmodel.WorkInfoViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil
import java.util.HashMap

/**
 * 局部重绘 — 在画笔涂抹区域重新绘制
 */
class PartialRedrawActivity : BaseActivity<ActivityPartialRedrawBinding>() {

  private lateinit var newRedrawViewModel: NewRedrawViewModel
  private lateinit var workInfoViewModel: WorkInfoViewModel
  /**
   * Changed only by onRedrawModeClick and onRemoveModeClick, which also swap the two buttons'
   * highlight.
   */
  private var mode = RedrawMode.REDRAW
  private var cartoonDraft: CartoonDraft ? = null
  private var cartoonImgClip: CartoonImgClip ? = null
  /**
   * Index from the "current" extra, 0 if absent; it keys resultMap and is returned under
   * "bundle_key2".
   */
  private var currentIndex = 0

  /**
   * Current background path; each successful redraw replaces it through loadImage, and save
   * returns it.
   */
  private var imagePath : String? = null

  /**
   * submitRedraw returns without action until both canvasWidth and canvasHeight are positive.
   */
  var canvasWidth = 0  // 画布真实宽度（图片原始宽）

  var canvasHeight = 0  // 画布真实高度（图片原始高）

  private val logTag = "PartialRedrawActivity"

  /**
   * Holds at most one entry, written for currentIndex in finishWithResult.
   */
  private val resultMap = HashMap<Int, ReDrawBean>()

  companion object {
    // A 0 width or height makes adjustPreviewSize return early, so the brush view keeps its layout
    // size.
    const val DEFAULT_VALUE = 0
  }


  override fun onCreate(savedInstanceState: Bundle?) {
    // Both view models are obtained before super.onCreate, so the lateinit fields are set if the
    // base class reaches initData or onViewReady during its own onCreate.
    newRedrawViewModel = ViewModelProvider(this).get(NewRedrawViewModel::class.java)
    workInfoViewModel = ViewModelProvider(this).get(WorkInfoViewModel::class.java)
    super.onCreate(savedInstanceState)
  }
  override fun createViewBinding (): ActivityPartialRedrawBinding {
    return ActivityPartialRedrawBinding.inflate(LayoutInflater.from(this))
  }
  override fun initView() {
  }

  override fun initData() {
    // 获取传递的Bundle数据
    intent.extras?.let { b ->
      val wid = b.getString("bundle_key3") ?: return
      // If "bundle_key3" is missing, the return above leaves initData entirely, so the clip, size
      // and background below are not set up either.
      workInfoViewModel.loadWorkInfo(wid).observe(this, Observer{
        handleWorkInfo(it)
      })
      currentIndex = b.getInt("current")
    }

    // The clip's path becomes the background and its prompt is the fallback prompt for generation.
    cartoonImgClip = intent.getParcelableExtra<CartoonImgClip>("bundle_key2")
    // 接收图片宽高
    val width = intent.getIntExtra("width", DEFAULT_VALUE)
    val height = intent.getIntExtra("height", DEFAULT_VALUE)
    // 【关键】在 view 真正 layout 完成后再调整画布的显示尺寸，避免 measuredHeight=0
    viewBinding.ivPreviewFrameLayout.post {
      adjustPreviewSize(width, height)
    }
    // 加载背景图
    cartoonImgClip?.path.let {
      // let runs even for a null path; that becomes "", which loadImage stores and then returns
      // without loading.
      imagePath = it
      loadImage(imagePath?: "")
    }
  }

  override fun initListener() {
    viewBinding.ivBack.setOnClickListener {
      this.onBackClick(it)
    }
    // --- 画笔 ---
    viewBinding.ivBrush.setOnClickListener {
      this.onBrushClick(it)
    }

    // --- 橡皮擦 ---
    viewBinding.ivEraser.setOnClickListener {
      this.onEraserClick(it)
    }
    // --- 模式选择 ---
    viewBinding.btnModeRedraw.setOnClickListener {
      this.onRedrawModeClick(it)
    }

    viewBinding.btnModeRemove.setOnClickListener {
      this.onRemoveModeClick(it)
    }
    // 设置画笔
    viewBinding.customProgressBar.setOnProgressChangeListener(PartialRedrawHolder(this))
    // 修改提示词
    viewBinding.tvPrompt.setOnClickListener {
      this.onPromptClick(it)
    }

    // --- 生成 ---
    viewBinding.btnGenerate.setOnClickListener {
      this.onGenerateClick(it)
    }
    // 保存
    viewBinding.btnSave.setOnClickListener {
      this.finishWithResult(it)
    }
    // 设置画笔预览样式
    viewBinding.ringBrushView.setStrokeColor(Color.parseColor("#805F53FD"))
    viewBinding.ringBrushView.setIndicatorRingColor(Color.parseColor("#B2FFFFFF"))
    viewBinding.ringBrushView.setIndicatorFillColor(Color.parseColor("#805F53FD"))
    viewBinding.ringBrushView.setBrushDiameter(50f)
  }

  override fun onViewReady() {
    val loadingDialog = LoadingDialog(this)
    // Observed once; the same LoadingDialog is reused for every loading update of every
    // generation.
    newRedrawViewModel.redrawResultLiveData.observe(this, Observer{
      handleRedrawState(loadingDialog, it)
    })
  }

  private fun handleWorkInfo(state: StateData<*>) {
    if (state.isLoading) {
      ToastUtil.showLoading(this, null)
    } else if (state.isSuccess) {
      // cartoonDraft stays null until this success branch, and submitRedraw sends nothing while it
      // is null.
      cartoonDraft = state.data as CartoonDraft?
      LogUtil.i(logTag, "cartoonDraft:" + GsonUtil.toJson(cartoonDraft))
      ToastUtil.dismissLoading()
    } else if (state.isError) {
      ToastUtil.dismissLoading()
    }
  }

  private fun loadImage(path: String) {
    // Stored before the empty check, so an empty path still replaces the previous imagePath.
    imagePath = path
    if (path.isEmpty()) return
    try {
      Glide.with(this).asBitmap().load(path).into(PartialRedrawTarget(this));
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }

  /**
   * 根据图片宽高比调整画布的显示尺寸.
   *
   * 算法：
   * 1. 以容器高度为基准，按比例计算宽度
   * 2. 如果宽度超出屏幕宽度，则以屏幕宽度为基准，按比例计算高度
   *
   */
  private fun adjustPreviewSize(originalWidth: Int, originalHeight: Int) {
    // 安全校验
    if (originalWidth <= 0 || originalHeight <= 0) return
    /** 容器显示区域 */
    val container = viewBinding.ivPreviewFrameLayout
    val canvasView = viewBinding.ringBrushView
    var finalWidth: Int
    var finalHeight: Int
    // 1. 获取最大可用空间：容器高度与屏幕宽度
    val maxHeight = container.measuredHeight
    val maxWidth = Resources.getSystem().displayMetrics.widthPixels
    // 2. 按maxHeight 计算按原始宽高比缩放后的宽度
    finalWidth  = (maxHeight.toFloat() / originalHeight.toFloat() * originalWidth.toFloat()).toInt()
    finalHeight = maxHeight
    // 3. 判断是否超出屏幕宽度限制
    if (finalWidth > maxWidth) {
      // 重新计算以确保不会超出最大宽度
      finalHeight = (maxWidth.toFloat() / originalWidth.toFloat() * originalHeight.toFloat()).toInt()
      finalWidth = maxWidth
    }
    // 4. 应用计算好的尺寸到布局中
    canvasView.apply {
      // The existing params are changed and assigned back so the view picks up the new size.
      layoutParams = layoutParams.apply {
        width = finalWidth
        height = finalHeight
      }
      requestLayout()
    }
  }

  private fun onBackClick(v: View) {
    finish()
  }

  // ==================== 提示词 ====================

  private fun onPromptClick(v: View) {
    val dialog = RedrawInputDialog(this).apply {
      // The dialog opens with the prompt currently shown.
      content = this@PartialRedrawActivity.viewBinding.tvPrompt.text.toString()
      // The prompt text is taken from dialog.inputText on every dismiss, however the dialog was
      // closed.
      addDismissListener{ on ->
        onPromptDismissed(this, on)
      }
      onRedrawInputListener = PartialRedrawListenerHolder(this@PartialRedrawActivity)
    }
    dialog.show()
  }

  private fun onPromptDismissed(dialog: RedrawInputDialog, dialogInterface: DialogInterface) {
    val inputText = dialog.inputText
    viewBinding.tvPrompt.text = inputText
  }

  private fun onRemoveModeClick(v: View) {
    viewBinding.btnModeRedraw.setBackgroundResource(R.drawable.bg_mode_normal)
    viewBinding.ivModeRedrawIcon.setImageResource(R.mipmap.ic_redraw_n)
    viewBinding.btnModeRemove.setBackgroundResource(R.drawable.bg_mode_selected)
    viewBinding.ivModeRemoveIcon.setImageResource(R.mipmap.ic_remove_p)
    mode = RedrawMode.REMOVE
  }

  // ==================== 画笔 ====================

  private fun onBrushClick(v: View) {
    switchBrushMode(false)
  }

  private fun onEraserClick(v: View) {
    switchBrushMode(true)
  }

  /**
   * Sets the view's eraser flag and swaps which of the two tool buttons looks selected.
   */
  private fun switchBrushMode(isEraser: Boolean) {
    if (isEraser) {
      viewBinding.ringBrushView.setEraserMode(isEraser)
      viewBinding.ivBrush.setBackgroundResource(R.drawable.bg_round_dark)
      viewBinding.ivBrush.setImageResource(R.mipmap.ic_brush_n)
      viewBinding.ivEraser.setBackgroundResource(R.drawable.bg_round_while)
      viewBinding.ivEraser.setImageResource(R.mipmap.ic_eraser_p)
    } else {
      viewBinding.ringBrushView.setEraserMode(isEraser)
      viewBinding.ivBrush.setBackgroundResource(R.drawable.bg_round_while)
      viewBinding.ivBrush.setImageResource(R.mipmap.ic_brush)
      viewBinding.ivEraser.setBackgroundResource(R.drawable.bg_round_dark)
      viewBinding.ivEraser.setImageResource(R.mipmap.ic_eraser)
    }
  }

  // ==================== 模式选择 ====================

  private fun onRedrawModeClick(v: View) {
    viewBinding.btnModeRedraw.setBackgroundResource(R.drawable.bg_mode_selected)
    viewBinding.ivModeRedrawIcon.setImageResource(R.mipmap.ic_redraw)
    viewBinding.btnModeRemove.setBackgroundResource(R.drawable.bg_mode_normal)
    viewBinding.ivModeRemoveIcon.setImageResource(R.mipmap.ic_remove)
    mode = RedrawMode.REDRAW
  }


  private fun onGenerateClick(v: View) {
    val promptText = viewBinding.tvPrompt.text.toString()
    // An empty prompt falls back to the clip's prompt, then to "".
    val prompt = promptText.ifEmpty {
       cartoonImgClip?.prompt?: ""
    }
    submitRedraw(prompt)
  }

  /**
   * 提交局部重绘
   */
  fun submitRedraw(prompt: String) {
    if (canvasWidth <= 0 || canvasHeight <= 0) return
    // 1. 将画笔内容按画布尺寸绘制到新位图
    val ringBrushView = viewBinding.ringBrushView
    // The mask bitmap is sized in image pixels, not display pixels.
    val resultBitmap = Bitmap.createBitmap(canvasWidth, canvasHeight, Bitmap.Config.ARGB_8888)
    val canvas = Canvas(resultBitmap)
    ringBrushView.paintBitmap?.let { paintBitmap ->
      val src = Rect(0, 0, paintBitmap.width, paintBitmap.height)
      val dst = Rect(0, 0, canvasWidth, canvasHeight)
      // Scales the painted layer to image size, e.g. an 800x1200 paint layer stretched onto
      // 1024x1536; without a paintBitmap, a fully transparent mask is sent.
      canvas.drawBitmap(paintBitmap, src, dst, null)
    }
    // Nothing is submitted unless both the draft and the clip are present.
    cartoonDraft?.let { cartoon ->
      cartoonImgClip?.let {
        // 2. 触发局部重绘
        newRedrawViewModel.partialRedrawing(prompt, cartoon, it, resultBitmap, imagePath!!)
      }
    }
  }

  /**
   * 处理重绘结果
   */
  private fun handleRedrawState(loadingDialog: LoadingDialog, state: StateData<*>) {
    if (state.isLoading) {
      // 如果loadingDialog没有显示再显示dialog
      if (!loadingDialog.isShow) {
        loadingDialog.show()
      }
      // Only a non-empty loading text replaces the dialog's text.
      state.loadingText.let { text ->
        if (text != null  && text != "") {
          loadingDialog.setText(text)
        }
      }
    } else if (state.isSuccess) {
      LogUtil.i(logTag, "局部重绘成功:" + GsonUtil.toJson(state.data as String?))
      // The success data is the new image path; it becomes both the background and imagePath.
      loadImage((state.data as String?) ?: "")
      // Clears the mask to transparent so the next generation starts from an empty mask.
      viewBinding.ringBrushView.paintBitmap?.eraseColor(0)
      viewBinding.ringBrushView.invalidate()
      loadingDialog.dismiss()
    } else if (state.isError) {
      loadingDialog.dismiss()
      ToastUtil.dismissLoading()
      ToastUtil.showToast(state.error?: "局部重绘失败")
    }
  }

  private fun finishWithResult(v: View) {
    val intent = Intent()
    val path = imagePath?: ""
    val rePrompt = cartoonImgClip?.prompt?: ""
    // Stores the clip's own prompt, not the text edited in tvPrompt, with false as the third
    // field.
    resultMap[currentIndex] = ReDrawBean(path, rePrompt , false)
    intent.putExtra("bundle_key", resultMap)
    // The caller gets the index separately as well as inside the map.
    intent.putExtra("bundle_key2", currentIndex)
    setResult(RESULT_OK, intent)
    finish()
  }
}
