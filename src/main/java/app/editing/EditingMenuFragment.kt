/*
 * Ties the editing menu to its hosting VideoEditingActivityV2. onCreate stores the activity and
 * its shared VideoEditingViewModelV2, the three getters give the parent the activity's caption,
 * playback and wipe-off caption UI objects, and the bottom menu reports to an
 * EditingMenuController.
 */
package app.editing

import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.elimination.EliminationFragment
import app.caption.BlurController
import app.caption.CaptionEditor
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingViewModelV2
import app.editor.ui.VideoBlurController
import app.editing.callback.BottomMenuController

/**
 * 编辑器
 */
class EditingMenuFragment : EliminationFragment() {
    override fun onCreate(savedInstanceState: Bundle?) {
        // Both fields are set before super.onCreate, so the parent's null check on viewModel finds
        // it filled and skips its own lookup.
        videoEditingActivity = context as VideoEditingActivityV2
        viewModel = ViewModelProvider(context as VideoEditingActivityV2).get(VideoEditingViewModelV2::class.java)
        super.onCreate(savedInstanceState)
    }

    @JvmField
    var videoEditingActivity: VideoEditingActivityV2? = null
    /**
     * These casts throw while videoEditingActivity is still null, so the getters depend on
     * onCreate having run first.
     */
    override fun getCaptionUi(): CaptionEditor = (videoEditingActivity as VideoEditingActivityV2).captionUI

    override fun getEditState(): VideoBlurController = (videoEditingActivity as VideoEditingActivityV2).videoPlayUI

    override fun getVideoState(): BlurController = (videoEditingActivity as VideoEditingActivityV2).wipeOffCaptionUI

    override fun initBottomMenu() {
        BottomMenuController(binding!!.rvBottomMenu, 5).listener =
            EditingMenuController(
                this
            )
    }


}
