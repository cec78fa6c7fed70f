/*
 * Shows a full-width dialog anchored to the bottom of the screen that holds a 12-column grid of
 * ColorAdapter swatches. The grid is built in a post to the RecyclerView so that its measured
 * width can size the items. The adapter's listener is a ColorDialogListener built around this
 * dialog. Closing by the close button, by cancel or by dismiss all lead to dismissColorAllDialog.
 * That method pops the activity back stack for each fragment tagged "ColorAllDialog".
 */
package textwatermark

import android.content.DialogInterface
import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.GridLayoutManager
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.DialogColorAllBinding

class ColorAllDialog : DialogFragment() {

    private var binding: DialogColorAllBinding? = null
    /**
     * Never assigned in this class, so it stays null unless the code that shows the dialog sets
     * it.
     */
    var fontEditor: FontEditor? = null
    private var colorAdapter: ColorAdapter? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseDialogStyle)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        binding = DialogColorAllBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the binding, and the view tree it holds, is not kept after the view is
        // destroyed.
        binding = null
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
    }

    override fun onStart() {
        super.onStart()
        var mParams: WindowManager.LayoutParams? = null
        if (dialog != null) {
            val window = dialog!!.window
            window?.let {
                mParams = it.attributes
            }

            // Stretches the width to match the parent and pins the window to the bottom edge.
            // Nothing changes when the dialog has no window.
            mParams?.width = WindowManager.LayoutParams.MATCH_PARENT
            mParams?.gravity = Gravity.BOTTOM
            window?.attributes = mParams
        }

        // 添加动画
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_anim_style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        this.binding!!.let {
            it.imgDialogClose.setOnClickListener { onCloseClick(it) }
        }

        dialog?.setOnCancelListener { dialog -> onDialogCancelled(dialog) }
        dialog?.setOnDismissListener { dialog -> onDialogDismissed(dialog) }

        this.binding!!.let {
            // Posting delays setup until after layout, when the RecyclerView has a measured width
            // to pass to the adapter as itemSize.
            it.recyclerViewColorAll.post { setupRecyclerView() }
        }
    }

    private fun onCloseClick(view: View) {
        dialog?.dismiss()
        dismissColorAllDialog()
    }

    fun onDialogCancelled(di: DialogInterface) {
        dismissColorAllDialog()
    }

    fun onDialogDismissed(di: DialogInterface) {
        dismissColorAllDialog()
    }

    private fun setupRecyclerView() {
        val activity = requireActivity()
        // The width read here is split into 12 columns by the adapter, so each column has its own
        // share.
        colorAdapter = ColorAdapter(activity, this.binding!!.recyclerViewColorAll.width)

        this.binding!!.recyclerViewColorAll.let {
            it.setLayoutManager(GridLayoutManager(requireActivity(), 12))
            it.setAdapter(colorAdapter)
            colorAdapter?.let {
                it.listener = ColorDialogListener(this)
            }
        }
    }

    private fun dismissColorAllDialog() {
        // The activity check skips the work when the fragment is already detached, since
        // requireActivity would throw.
        if (activity != null) {
            val fs: FragmentManager = requireActivity().supportFragmentManager
            for (fragment in fs.fragments) {
                val tag = fragment.tag
                if (tag == "ColorAllDialog") {
                    // Pops once for each fragment whose tag matches. When no fragment matches,
                    // nothing is popped.
                    requireActivity().supportFragmentManager.popBackStack()
                }
            }
        }
    }
}
