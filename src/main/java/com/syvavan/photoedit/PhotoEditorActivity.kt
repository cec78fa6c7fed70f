/*
 * Hosts the poster editor screen, where bottom buttons slide one shared panel (flBottomContent)
 * open and attach the cover, border, template or text settings UI into it. Each image panel asks
 * the view model for its data, observes the returned LiveData and fills itself on success or shows
 * a toast on error; its selections are passed straight to posterEditorView. Saving goes through
 * PosterEditorBridge.dataProvider: it requests image permissions first and only then starts the
 * export, showing a loading dialog until the export succeeds or fails. initView must run before
 * initEvent, because the event wiring reads the lateinit UI objects that initView creates.
 */
package com.syvavan.photoedit

import android.content.Context
import android.content.Intent
import android.content.res.Resources
import android.graphics.Color
import android.os.Bundle
import android.view.View

import androidx.lifecycle.ViewModelProvider

import com.syvavan.photoedit.base.BaseActivity
import com.syvavan.photoedit.bean.PosterAsset
import com.syvavan.photoedit.bean.TypefaceInfo
import com.syvavan.photoedit.databinding.ActivityPhotoEditorBinding
import com.syvavan.photoedit.impl.PosterEditorView
import com.syvavan.photoedit.provider.PosterEditorBridge
import com.syvavan.photoedit.ui.BorderSettingUI
import com.syvavan.photoedit.ui.CoverSettingUI
import com.syvavan.photoedit.ui.ImageSelectAdapter
import com.syvavan.photoedit.ui.PhotoEditorUI
import com.syvavan.photoedit.ui.TemplateSettingUI
import com.syvavan.photoedit.ui.TextSettingUI
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.ToastUtils

import java.lang.ref.WeakReference

/**
 * Wires the editing canvas, the sliding bottom panel and the four settings UIs together through
 * click and selection listeners.
 */
class PhotoEditorActivity : BaseActivity<ActivityPhotoEditorBinding>() {

    /**
     * Tag passed to every LogUtil call in this class.
     */
    val TAG = "PhotoEditorActivity"

    var isDebug = true

    /**
     * Created in initView; reading any of these lateinit properties before that throws
     * UninitializedPropertyAccessException.
     */
    lateinit var photoEditorUI: PhotoEditorUI
    lateinit var photoEditorViewModel: PhotoEditorViewModel
    lateinit var coverSettingUI: CoverSettingUI
    lateinit var borderSettingUI: BorderSettingUI
    lateinit var textSettingUI: TextSettingUI
    lateinit var templateSettingUI: TemplateSettingUI

    companion object {
        /**
         * FLAG_ACTIVITY_NEW_TASK lets callers start this screen from a context that is not an
         * Activity, such as the application context.
         */
        fun startActivity(context: Context) {
            val intent = Intent(context, PhotoEditorActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Assigned before super.onCreate, so any code reached from the base class's onCreate can
        // already use it; ViewModelProvider returns the same instance after a configuration
        // change.
        photoEditorViewModel = ViewModelProvider(this)[PhotoEditorViewModel::class.java]
        super.onCreate(savedInstanceState)
    }

    override fun getRootViewBind(): ActivityPhotoEditorBinding =
        ActivityPhotoEditorBinding.inflate(layoutInflater)

    override fun initView() {
        photoEditorUI = PhotoEditorUI(viewBinding)
        coverSettingUI = CoverSettingUI(1, this@PhotoEditorActivity)
        borderSettingUI = BorderSettingUI(this@PhotoEditorActivity)
        textSettingUI = TextSettingUI(this@PhotoEditorActivity)
        templateSettingUI = TemplateSettingUI(this@PhotoEditorActivity)
    }

    override fun initData() {
    }

    override fun initEvent() {
        viewBinding.ivBack.setOnClickListener {
            finish()
        }

        viewBinding.llUploadImage.setOnClickListener {
            // Clicks are ignored while the panel is still animating, so an open and a close cannot
            // overlap.
            if (photoEditorUI.isAnimating) return@setOnClickListener

            // 如果底部内容容器可见，不允许再次上传图片
            if (viewBinding.flBottomContent.visibility == View.GONE) {
                // The check above compares only against GONE, so a panel that is INVISIBLE also
                // blocks the upload.
                openCoverSetting()
            }
        }

        // 初始化保存按钮功能
        viewBinding.btnSave.setOnClickListener {
            // 检查权限
            val dataProvider = PosterEditorBridge.dataProvider
            // If no provider is registered, the ?. call skips the whole save: no permission
            // request, no export and no message.
            dataProvider?.requestImagePermissions(this@PhotoEditorActivity) { isGranted ->
                if (!isGranted) {
                    // A denied permission ends the save silently.
                    return@requestImagePermissions
                }
                // Each tap creates a new export LiveData and a new lifecycle-bound observer. The
                // view is passed as a WeakReference, so the view model does not keep it alive. In
                // the when block below, isLoading is checked first, and a state with none of the
                // three flags does nothing.
                photoEditorViewModel.exportImage(WeakReference(viewBinding.posterEditorView))
                    .observe(this@PhotoEditorActivity) { state ->
                        when {
                            // 导出图片加载中
                            state.isLoading -> {
                                // Inside these lambdas, this still refers to the activity, so the
                                // activity itself is what gets wrapped.
                                PosterEditorBridge.dataProvider?.showLoading(
                                    WeakReference(this),
                                    "正在保存图片..."
                                )
                            }
                            // 加载成功
                            state.isSuccess -> {
                                // The loading dialog is hidden before the toast, on both success
                                // and error.
                                PosterEditorBridge.dataProvider?.hideLoading()
                                ToastUtils.showLongToast("保存成功,请到相册查看")

                            }
                            // 加载失败
                            state.isError -> {
                                PosterEditorBridge.dataProvider?.hideLoading()
                                ToastUtils.showLongToast("保存失败：${state.error}")
                            }
                        }
                    }
            }
        }

        // These setters use the UI objects built in initView, so they must run after it.
        initBottomButtonListener()

        initCoverSettingListener()

        initBorderSettingListener()

        initTemplateSettingListener()

        initTextSettingListener()

        // Tapping a text layer on the canvas opens the same text panel as the Text button.
        viewBinding.posterEditorView.onPosterEditorListener =
            object : PosterEditorView.OnPosterEditorListener {
                override fun onOpenTextEdit() {
                    openTextEdit()
                }
            }

    }


    /**
     * 初始化底部按钮事件
     */
    private fun initBottomButtonListener() {
        viewBinding.llCover.setOnClickListener {
            openCoverSetting()
        }

        // Same sequence as openCoverSetting: open the panel, attach the border UI, end any
        // in-progress canvas edit, then reload the data. A new observer is added on every click.
        viewBinding.llBorder.setOnClickListener {
            photoEditorUI.openBottomContentAnimal()

            borderSettingUI.attachView(viewBinding.flBottomContent)
            viewBinding.posterEditorView.closeEdit()

            // 加载边框数据
            photoEditorViewModel.loadBorderData().observe(this@PhotoEditorActivity) { state ->
                when {
                    // 加载成功
                    state.isSuccess -> {
                        // state.data is passed on unchanged; checking isSuccess before isError
                        // means a success state never shows the error toast.
                        borderSettingUI.setData(state.data)
                    }

                    // 加载失败
                    state.isError -> {
                        ToastUtils.showLongToast("加载数据失败:${state.error}")
                    }
                }
            }
        }

        viewBinding.llText.setOnClickListener {
            openTextEdit()
        }

        // Template button, handled the same way as the border button but with template data.
        viewBinding.llTemplate.setOnClickListener {
            photoEditorUI.openBottomContentAnimal()

            templateSettingUI.attachView(viewBinding.flBottomContent)
            viewBinding.posterEditorView.closeEdit()

            // 加载模板数据
            photoEditorViewModel.loadTemplateData().observe(this@PhotoEditorActivity) { state ->
                when {
                    // 加载成功
                    state.isSuccess -> {
                        templateSettingUI.setData(state.data)
                    }

                    // 加载失败
                    state.isError -> {
                        ToastUtils.showLongToast("加载数据失败:${state.error}")
                    }
                }
            }
        }

        // 点击空白区域 隐藏底部内容
        viewBinding.flBottomContent.setOnClickListener {
            // Fires only for taps that no child of the container consumes, which is why it acts as
            // a tap outside the panel.
            photoEditorUI.closeBottomContentAnimal()
        }
    }

    /**
     * Shared by the Cover button and the upload area. It closes the canvas edit after attaching,
     * so the panel appears even if an edit was active.
     */
    private fun openCoverSetting() {
        photoEditorUI.openBottomContentAnimal()

        coverSettingUI.attachView(viewBinding.flBottomContent)
        viewBinding.posterEditorView.closeEdit()

        // 加载封面图片
        photoEditorViewModel.loadCoverData().observe(this@PhotoEditorActivity) { state ->
            when {
                // 加载成功
                state.isSuccess -> {
                    coverSettingUI.setData(state.data)
                }
                // 加载失败
                state.isError -> {
                    ToastUtils.showLongToast("加载数据失败:${state.error}")
                }
            }
        }

    }


    /**
     * 初始化封面图片选择监听
     */
    private fun initCoverSettingListener() {
        // The listener property is named onCoverSelectListener on all three image panels; here it
        // drives the background layer.
        coverSettingUI.onCoverSelectListener = object : ImageSelectAdapter.OnItemClickListener {
            // 选择了图片
            override fun onSelectImage(image: PosterAsset) {
                // A preset asset sets the background from its url, and a picked local file sets it
                // from its path, through the same addBackground call.
                viewBinding.posterEditorView.addBackground(image.url)
            }

            // 取消封面图选择
            override fun onDeleteImage() {
                viewBinding.posterEditorView.removeBackground()
            }

            // 选择本地图片
            override fun onAddImage() {
                pickImage { localPath ->
                    viewBinding.posterEditorView.addBackground(localPath)
                }
            }
        }
    }

    /**
     * 初始化边框选择监听
     */
    private fun initBorderSettingListener() {
        // Same three callbacks as the cover panel, but routed to the border layer.
        borderSettingUI.onCoverSelectListener = object : ImageSelectAdapter.OnItemClickListener {

            // 选择了边框图片
            override fun onSelectImage(image: PosterAsset) {
                viewBinding.posterEditorView.addBorder(image.url)
            }

            // 取消边框图片
            override fun onDeleteImage() {
                viewBinding.posterEditorView.removeBorder()
            }

            // 选择本地边框图片
            override fun onAddImage() {
                pickImage { localPath ->
                    viewBinding.posterEditorView.addBorder(localPath)
                }
            }
        }
    }

    /**
     * 初始化模板选择监听
     */
    private fun initTemplateSettingListener() {
        // Same three callbacks again, routed to the template layer.
        templateSettingUI.onCoverSelectListener = object : ImageSelectAdapter.OnItemClickListener {

            // 选择了模板图片
            override fun onSelectImage(image: PosterAsset) {
                viewBinding.posterEditorView.addTemplate(image.url)
            }

            // 取消模板图片
            override fun onDeleteImage() {
                viewBinding.posterEditorView.removeTemplate()
            }

            // 选择本地模板图片
            override fun onAddImage() {
                pickImage { localPath ->
                    viewBinding.posterEditorView.addTemplate(localPath)
                }
            }
        }
    }


    /**
     * 初始化文本设置监听
     */
    private fun initTextSettingListener() {
        // Each callback passes only the one named argument it changed to setCurrentTextParameter
        // and logs the new value.
        textSettingUI.setOnFontSelectedListener(object :
            TextSettingUI.OnFontSelectedListener {
            // 修改选中的字体样式
            override fun onFontSelected(typefaceInfo: TypefaceInfo) {
                viewBinding.posterEditorView.setCurrentTextParameter(
                    font = typefaceInfo
                )
                LogUtil.i(TAG, " 选择字体: ${typefaceInfo.name}")
            }

            override fun onTextNameChanged(newText: String) {
                viewBinding.posterEditorView.setCurrentTextParameter(
                    text = newText
                )
                LogUtil.i(TAG, "修改文本名称: $newText")
            }


            override fun onColorSelected(color: String) {
                // Color.parseColor accepts forms such as "#RRGGBB" or "#AARRGGBB", e.g. "#FF0000"
                // gives opaque red 0xFFFF0000; a string it cannot parse throws
                // IllegalArgumentException.
                val textColor = Color.parseColor(color)
                viewBinding.posterEditorView.setCurrentTextParameter(
                    color = textColor
                )
                LogUtil.i(TAG, "修改文字颜色: $color")
            }

            override fun onFontSizeChanged(size: Int) {
                // The Int from the panel becomes a Float, e.g. 24 becomes 24.0f.
                viewBinding.posterEditorView.setCurrentTextParameter(
                    size = size.toFloat()
                )
                LogUtil.i(TAG, "修改文字大小: $size")
            }

            override fun onBorderColorSelected(color: String) {
                // Parsed the same way as the text color, so the same input rules and exception
                // apply.
                val strokeColor = Color.parseColor(color)
                viewBinding.posterEditorView.setCurrentTextParameter(
                    strokeColor = strokeColor
                )

                LogUtil.i(TAG, "修改描边颜色: $color")
            }

            override fun onBorderWidthChanged(width: Int) {
                // The width is passed as pixels, e.g. 3 becomes strokeWidthPx = 3.0f.
                viewBinding.posterEditorView.setCurrentTextParameter(
                    strokeWidthPx = width.toFloat()
                )
                LogUtil.i(TAG, "修改描边宽度: $width")
            }
        })
    }

    /**
     * 打开文本设置界面
     */
    private fun openTextEdit() {
        // Attaches the text panel and seeds it with the canvas's selected text. It then registers
        // a callback that pushes the size, colors, stroke width and typeface of whichever text
        // layer gets selected back into the panel; every call registers the callback again.
        photoEditorUI.openBottomContentAnimal()
        textSettingUI.attachView(viewBinding.flBottomContent)

        // 修改设计界面中选中的字体
        textSettingUI.setSelectText(viewBinding.posterEditorView.getSelectText())

        // 监听图层选中事件
        viewBinding.posterEditorView.selectFontTextLayer { fontSize, textColor, borderColor, borderWidth, textTypeface ->
            textSettingUI.setTextParameter(
                fontSize,
                textColor,
                borderColor,
                borderWidth,
                textTypeface
            )
        }
    }


    /**
     * 选择本地图片
     *
     * 选择完成后，调用 [callback] 方法返回选择的本地图片
     */
    private fun pickImage(callback: (String) -> Unit) {
        // 获取 PosterEditorView 的尺寸比例（宽高比）
        val posterView = viewBinding.posterEditorView
        // Uses the full screen width from system metrics, not the width of the editor view.
        val screenWidth = Resources.getSystem().displayMetrics.widthPixels // 屏幕宽度
        // Scales the screen width by the editor's height-to-width ratio, e.g. a 1080 px screen and
        // a 900x1200 view give 1080 × (1200/900) = 1440.
        val targetHeight =
            (screenWidth * (posterView.height.toFloat() / posterView.width.toFloat())).toInt()

        // Without a provider the method returns and callback is never invoked.
        val imageRequest = PosterEditorBridge.dataProvider ?: return
        imageRequest.pickImage(this, screenWidth, targetHeight) { localPath ->
            LogUtil.d(TAG, "localPath = $localPath")
            // A null path, such as from a cancelled pick, leaves callback uncalled.
            localPath?.let(callback)
        }
    }

}
