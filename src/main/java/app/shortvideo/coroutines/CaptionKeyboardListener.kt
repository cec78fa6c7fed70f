/*
 * Handles keyboard open and close events for the caption editing screen. On open, it finds the row
 * the edit adapter marks as selected and logs how far that row's bottom lies past the reported
 * value.
 */
package app.shortvideo.coroutines

import android.view.View
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.databinding.ActivityDubchangeCaptionBinding
import com.syvavan.clip.module.module.shortvideo.ChangeCaptionActivity
import com.syvavan.libcore.util.KeyboardManager
import com.cynevel.lib.utils.LogUtil

class CaptionKeyboardListener(private val activity: ChangeCaptionActivity) : KeyboardManager.OnKeyboardSateListener {
    override fun onCloseKeyboard() {
        LogUtil.d("onCloseKeyboard")
    }

    override fun onOpenKeyboard(i: Int) {
        LogUtil.d("onOpenKeyboard:$i")
        val textEditAdapter: TextEditAdapter = activity.editTextAdapter
        val rvTextList: RecyclerView =
            (activity.viewBinding as ActivityDubchangeCaptionBinding).rvTextList
        // The lookup uses the adapter's selectedPosition. If that row has no bound view holder,
        // for example because it is scrolled out of view, the method returns without logging.
        val viewHolder: RecyclerView.ViewHolder =
            rvTextList.findViewHolderForAdapterPosition(textEditAdapter.selectedPosition)
                ?: return
        val itemView: View = viewHolder.itemView
        val bottom: Int = itemView.bottom
        // Example: a bottom of 1200 and an i of 800 give a distance of 400. A row ending above
        // that value gives a negative distance.
        val distance: Int = bottom - i
        if (bottom < 0) {
            return
        }
        LogUtil.i(activity.tag2, "distance:$distance")
    }

}
