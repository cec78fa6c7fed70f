/*
 * Shows a centered, full-width dialog whose texts all come from fixed fields. A music entry is
 * removed only when confirm is pressed while callback is set. The view binding lives from
 * onCreateView to onDestroyView. onViewCreated fills in the texts and wires the buttons, and
 * onStart sizes the window once the dialog exists.
 */
package app.editor2

import android.os.Bundle
import android.view.Gravity
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.Window
import android.view.WindowManager
import androidx.fragment.app.DialogFragment
import com.syvavan.clip.module.R
import com.syvavan.clip.module.databinding.DialogConfirmBinding

/**
 * Delete confirmation with fixed texts. Confirm removes the music at callback.value from callback.ref, and
 * every button closes the dialog.
 */
class ConfirmDialogFragment : DialogFragment() {

    /**
     * This is non-null only between onCreateView and onDestroyView, and the !! accesses rely on
     * that.
     */
    private var binding: DialogConfirmBinding? = null

    private val title = ""
    private val content = "确认删除音乐"
    private val confirmText = "删除"
    private val cancelText = "取消"
    /**
     * The caller must set this before confirm is tapped; if it is null, confirm just closes the
     * dialog.
     */
    var callback: MusicSetValueHolder? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(STYLE_NORMAL, R.style.BaseDialogStyle)
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        dialog?.setCancelable(true)
        dialog?.setCanceledOnTouchOutside(true)
        binding = DialogConfirmBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onDestroyView() {
        super.onDestroyView()
        // Cleared so the fragment does not keep the old view tree after that view is destroyed.
        binding = null
    }

    override fun onStart() {
        super.onStart()
        val dialog = dialog
        val window: Window? = dialog?.window
        val params: WindowManager.LayoutParams? = window?.attributes
        // Window attributes are set in onStart because the dialog window exists by then. The width
        // fills the screen and the content stays centered.
        params?.width = WindowManager.LayoutParams.MATCH_PARENT
        params?.gravity = Gravity.CENTER
        window?.attributes = params
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        binding!!.textTitle.text = title
        binding!!.textContent.text = content
        binding!!.btConfirm.text = confirmText
        binding!!.btCancel.text = cancelText
        binding!!.imgDialogClose.setOnClickListener(
            View.OnClickListener { view: View ->
                dismiss()
            })
        binding!!.btConfirm.setOnClickListener(
            View.OnClickListener { view: View ->
                if (callback != null) {
                    callback!!.ref.removeMusic(callback!!.value)
                }
                dismiss()
            })
        binding!!.btCancel.setOnClickListener(
            View.OnClickListener { view: View ->
                dismiss()
            })
    }
}
