/*
 * Shows one image from the "url" extra with a shared-element enter transition, closes on tap and
 * offers saving to the gallery on long press. initData postpones the transition and loads the same
 * URL into previewImage and ivRealImage through Glide with PictureLoadListener. A long press opens
 * ImageSaveDialog, whose callback runs saveImage. saveImage observes
 * NewRedrawViewModel.saveImageToPhoto and shows a toast for the outcome.
 */
package com.syvavan.clip.module.ui.act

import android.os.Bundle
import android.view.View
import android.view.Window
import android.widget.ImageView
import androidx.lifecycle.Observer
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.clip.glue.PictureLoadListener
import R.ToastUtil
import com.bumptech.glide.Glide
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.databinding.ActivityPictureBinding
import com.syvavan.clip.module.ui.dialog.ImageSaveDialog
import com.syvavan.clip.module.ui.viewmodel.NewRedrawViewModel
import com.cynevel.basekotlinui.livedata.StateData

/**
 * 图片预览
 */
class PictureActivity : BaseActivity<ActivityPictureBinding>() {
  // 图片路径
  private var imageUrl : String? = ""
  private lateinit var newRedrawViewModel: NewRedrawViewModel

  companion object {
    const val DEFAULT_VALUE = 0
  }

  override fun onCreate(savedInstanceState: Bundle?) {
    // 设置窗口特征
    window.requestFeature(Window.FEATURE_CONTENT_TRANSITIONS)
    newRedrawViewModel = ViewModelProvider(this).get(NewRedrawViewModel::class.java)
    super.onCreate(savedInstanceState)
  }
  override fun createViewBinding (): ActivityPictureBinding {
    return ActivityPictureBinding.inflate(layoutInflater)
  }
  override fun initView() {
  }

  override fun initData() {
    // 设置共享元素转场动画
    postponeEnterTransition()
    intent.extras?.let { bundle ->
      this.imageUrl = bundle.getString("url")
      // A null url shows an error toast; if there are no extras at all, nothing is loaded and no
      // toast appears.
      this.imageUrl?.let { imageUrl ->
        loadImageInto(imageUrl, viewBinding.previewImage)
        loadImageInto(this.imageUrl!!, viewBinding.ivRealImage)
      } ?:let {
        ToastUtil.showToast("图片地址错误")
      }
    }

  }

  override fun initListener() {
    viewBinding.previewImage.setOnClickListener {
      // 结束当前Activity
      this.onPreviewClick(it)
    }
    viewBinding.previewImage.setOnLongClickListener {
      // Returning true consumes the long press, so the click listener does not also fire.
      this.onPreviewLongClick(it)
    }
  }

  private fun onPreviewClick (v: View) {
    this.onBackPressed()
  }

  private fun onPreviewLongClick (v: View): Boolean {
    // 保存到相册
    val dialog = ImageSaveDialog(this)
    dialog.onClickListener = {
      // 保存到相册
      saveImage()
    }
    dialog.show()
    return true
  }
  /**
   * 保存图片到相册
   */
  private fun saveImage() {
    // With no URL, a failure toast is shown and nothing is saved.
    val url = imageUrl ?: run {
      ToastUtil.showToast("保存相册失败")
      return
    }
    // Each save call adds a new observer on the LiveData that saveImageToPhoto returns.
    newRedrawViewModel.saveImageToPhoto(url,this@PictureActivity)
      .observe(this@PictureActivity, Observer { state ->
        handleSaveResult(state)
      })
  }

  private fun handleSaveResult (state: StateData<*>) {
    // Loading states fall through with no feedback.
    when {
      state.isSuccess -> {
        ToastUtil.showToast("已保存到相册")
      }
      state.isError -> {
        ToastUtil.showToast("保存相册失败")
      }
    }
  }



  private fun loadImageInto(imagePath: String, imageView: ImageView) {
    try {
      // Only exceptions thrown while the request is being built are caught here; load results go
      // to PictureLoadListener.
      Glide.with(this)
        .load(imagePath)
        .listener(PictureLoadListener(this))
        .into(imageView)
    } catch (e: Exception) {
      e.printStackTrace()
    }
  }
}
