/*
 * Fragment that redraws one comic image clip. It reads the clip and its index from its arguments
 * and the draft from NewRedrawActivity, picks a MediaInfo panel by draft type, and shows the
 * original image with its text and prompt. Tapping draw sends the prompt, draft, clip and panel
 * title to NewRedrawViewModel. The view model's result LiveData drives a loading dialog, previews
 * the redrawn image and stores it in the activity's reDrawDataMap under this fragment's index.
 */
package app.model

import app.shortvideo.coroutines.FunctionObserver

import R.ToastUtil
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.ViewModelProvider
import androidx.viewbinding.ViewBinding
import app.clip.glue.PictureLauncher
import app.clip.ui3.BaseBindingFragment
import app.util.ClickDebouncer
import app.video.editing.ReDrawBean
import com.bumptech.glide.Glide
import com.bumptech.glide.load.resource.bitmap.CenterInside
import com.bumptech.glide.load.resource.bitmap.RoundedCorners
import com.bumptech.glide.request.RequestOptions
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.FragRedrawBinding
import com.syvavan.clip.module.ui.act.NewRedrawActivity
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.viewmodel.NewRedrawViewModel
import com.syvavan.clip.module.widget.BottomEditPopup
import com.lxj.xpopup.XPopup
import com.cynevel.basekotlinui.livedata.StateData
import com.cynevel.lib.utils.LogUtil

class NewRedrawFragment : BaseBindingFragment<FragRedrawBinding>() {
    private val tag = "NewRedrawFragment"
    lateinit var newRedrawViewModel: NewRedrawViewModel
    /**
     * Read from the "cartoonImgClip" argument. While it is null, loadArguments does nothing and
     * the draw button sends no request.
     */
    var imgClip: CartoonImgClip? = null
    /**
     * Used as the key for this fragment's result in the activity's reDrawDataMap.
     */
    var index: Int = 0
    var draft: CartoonDraft? = null //草稿信息
    /**
     * Assigned in initViews. The draw click reads it, so initViews must have run before that
     * click.
     */
    lateinit var iRedrawUI: MediaInfo

    override fun createBinding(): ViewBinding {
        return FragRedrawBinding.inflate(layoutInflater)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        arguments?.let {
            index = it.getInt("index")
            imgClip = it.getParcelable("cartoonImgClip")
        }
        newRedrawViewModel = ViewModelProvider(this)[NewRedrawViewModel::class.java]
        // The fragment must be hosted by NewRedrawActivity; the cast throws for any other host.
        draft = (context as NewRedrawActivity).cartoonDraft
    }

    override fun loadArguments() {
        if (binding == null || imgClip == null) return
        loadImage(imgClip?.path ?: "")//加载原图
        binding!!.textSrt.setText(imgClip?.text)
        binding!!.textKey.setText(imgClip?.prompt)
        // The button reads "重新绘制" when the clip already has a URL, and "绘制图片" otherwise.
        binding!!.textDraw.setText(if (imgClip?.url?.isNotEmpty() == true) "重新绘制" else "绘制图片")
    }

    override fun bindListeners() {
        if (binding == null) return
        // Taps on the prompt field are debounced to one per 500 ms. Each accepted tap opens a
        // bottom editor prefilled with the current prompt, and EditorHolder passes the edit back
        // to this fragment.
        ClickDebouncer.setDebouncedClickListener(500L, {
            //编辑关键词
            val bottomEditPopup =
                XPopup.Builder(requireActivity())
                    .asCustom(
                        BottomEditPopup(
                            requireActivity(),
                            binding?.textKey?.text.toString(),
                            EditorHolder(this)
                        )
                    )
            bottomEditPopup.show()
        }, binding!!.textKey)

        binding!!.textDraw.setOnClickListener { v: View? ->
            if (iRedrawUI.isEnabled() && imgClip != null) {
                newRedrawViewModel.drawImage(
                    iRedrawUI.getText(),
                    draft!!,
                    imgClip!!,
                    iRedrawUI.getTitle()
                )
            }
        }

        //预览图片
        binding!!.imgPreview.setOnClickListener { v: View? ->
            LogUtil.i(tag, "点击预览图片")
            // The preview prefers the last path given to loadImage, which is the redrawn image
            // after a successful draw, and falls back to the original clip path.
            val imgPath: String? = if (imagePath != null)
                imagePath!!
            else
                imgClip!!.path

            PictureLauncher.startPictureActivity(
                requireActivity(),
                imgPath ?: "", binding!!.imgPreview
            )
        }

    }

    override fun observeData() {
        // One dialog instance is shared by all states, so a LOADING state shows it and a later
        // SUCCESS or ERROR dismisses it.
        val dialog = LoadingDialog(requireActivity())
        newRedrawViewModel.redrawResultLiveData.observe(
            this,
            FunctionObserver { data ->
                when (data.status) {
                    StateData.DataStatus.LOADING -> {
                        //显示加载框
                        dialog.show()
                    }

                    StateData.DataStatus.SUCCESS -> {
                        dialog.dismiss()
                        // On success the data is the redrawn image path as a string. An empty
                        // value is treated as a failure.
                        val obj = data.data as String?
                        if (TextUtils.isEmpty(obj)) {
                            ToastUtil.showToast("重绘失败", requireActivity())
                            return@FunctionObserver
                        }
                        loadImage(obj!!) // 预览展示重绘后的图片
                        val activity = requireActivity() as NewRedrawActivity
                        val fragmentIndex = index
                        // The result is stored with the prompt that is current when the result
                        // arrives.
                        val reDraw = ReDrawBean(obj, iRedrawUI.getText(), false)
                        activity.reDrawDataMap[fragmentIndex] = reDraw
                        LogUtil.i(
                            activity.tag5,
                            "setReDrawData: $fragmentIndex  $reDraw"
                        )
                    }

                    StateData.DataStatus.ERROR -> {
                        LogUtil.i(tag, "重绘失败")
                        dialog.dismiss()
                        ToastUtil.showToast(data.error, requireActivity())
                        // The error toast appears in every case; error code -2 additionally opens
                        // the points dialog.
                        if (data.errorCode == -2) {
                            //积分不足
                            InsufficientPointsDialog(requireActivity()).show()
                        }
                    }

                    else -> {}
                }
            })
    }


    override fun initViews() {
        if (binding == null) return
        // Only generateType 2 selects the comic panel. Any other type, or a null draft, gets the
        // plain panel.
        iRedrawUI = if (draft != null && draft!!.generateType == 2) {
            BaskCartoonUI(binding!!)
        } else {
            PlainRedrawUI(binding!!)
        }
    }

    /**
     * The path most recently passed to loadImage, whether or not Glide managed to load it.
     */
    var imagePath: String? = null
    fun loadImage(path: String) {
        try {
            // The path is recorded before loading starts, so the preview click uses it even if the
            // load fails.
            this.imagePath = path
            // The image is fitted inside the view and given 12-pixel rounded corners.
            Glide.with(this).load(path).apply(
                RequestOptions().transform(
                    RoundedCorners(12)
                )
                    .transform(
                        CenterInside(),
                        RoundedCorners(12)
                    )
            )
                .into(binding!!.imgPreview)
        } catch (e: Exception) {
            // Failures are only printed, so the old preview stays on screen.
            e.printStackTrace()
        }
    }
}
