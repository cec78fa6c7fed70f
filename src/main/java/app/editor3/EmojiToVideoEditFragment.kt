/*
 * Runs an elimination-style editing fragment inside a host activity that must be both a
 * VideoEditingActivityV2 and an EmojiToVideoActivity, because each hook casts the activity to one
 * of them. When the image list changes, the images go to the shared view model and to the
 * activity's animation clips, and the captions are then reloaded from the draft. The caption, blur
 * and state controllers all come from the host activity.
 */
package app.editor3

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.editing.callback.BottomMenuController
import app.caption.BlurController
import app.caption.CaptionEditor
import app.editor.ui.VideoBlurController
import app.elimination.EliminationFragment
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.databinding.FragmentEliminationBinding
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import com.syvavan.clip.module.widget.MergePopup
import com.cynevel.lib.utils.LogUtil

class EmojiToVideoEditFragment : EliminationFragment() {

    private var mergePopup: MergePopup? = null

    override fun onImageListChanged(images: List<CartoonImgClip>?) {
        // A null list is ignored, so neither the view model nor the animation clips change.
        images ?: return
        (activity as VideoEditingActivityV2).viewModel.updateImageData(images.toMutableList())
        (activity as EmojiToVideoActivity).updateAnimationClips(images)

        val draft = (activity as VideoEditingActivityV2).viewModel.cartoonDraft
        // The draft is read after updateImageData. The !! calls throw if the draft or its srtList
        // is null.
        nvsSteamViewModel?.setCaptionData(draft?.srtList!!, draft!!.title)
    }

    override fun getCaptionUi(): CaptionEditor {
        return (activity as VideoEditingActivityV2).captionUI
    }

    override fun getEditState(): VideoBlurController {
        return (activity as VideoEditingActivityV2).videoPlayUI
    }

    override fun getVideoState(): BlurController {
        return (activity as VideoEditingActivityV2).wipeOffCaptionUI
    }

    override fun initBottomMenu() {
        // binding!! throws if the view binding is not yet set, so this must run after the layout
        // is inflated.
        val recyclerView = (binding!! as FragmentEliminationBinding).rvBottomMenu
        val bottomMenuController = BottomMenuController(recyclerView, 4)
        // Toolbar events go to a CartoonToolbarListener that holds this fragment.
        bottomMenuController.listener = CartoonToolbarListener(this)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Set before super.onCreate so it is already in place while the base class's onCreate
        // runs. It is scoped to the activity, so the fragment and the activity share one instance.
        viewModel = ViewModelProvider(context as VideoEditingActivityV2).get(VideoEditingViewModelV2::class.java)
        super.onCreate(savedInstanceState)
        LogUtil.i(TAG, "EmojiToVideoEditFragment viewModel: $viewModel")
    }
}
