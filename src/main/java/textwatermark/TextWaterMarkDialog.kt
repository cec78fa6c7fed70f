/*
 * Full-screen dialog for editing a text watermark. It fills the input with the configured content,
 * opens the keyboard after a short delay, and hosts two child panels, fonts and color/style, which
 * the two tab labels switch between. Typing flows through CaptionTextWatcher into the caption
 * reached through captionHolder; while that holder is null, edits stay in the input only.
 * focusTimer is shared with ShowKeyboardTask. binding is non-null only between onCreateView and
 * onDestroyView, and every click handler and keyboard helper dereferences it.
 */
package textwatermark

import android.content.Context
import android.content.DialogInterface
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.InputMethodManager
import androidx.fragment.app.DialogFragment
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontRequestItemBean
import com.syvavan.clip.module.bean.TextWaterMarkConfig
import com.syvavan.clip.module.databinding.DialogTextWaterMarkSrtStyleBinding
import app.clip.glue.CoverHolder
import R.CommonUtils
import R.MaterialHolder
import java.util.Timer

class TextWaterMarkDialog(val config:TextWaterMarkConfig = TextWaterMarkConfig()) : DialogFragment(){

    /**
     * Pending keyboard timer. ShowKeyboardTask clears it after firing, and dismiss and
     * onDestroyView cancel it, so the task cannot reach for a destroyed input.
     */
    var focusTimer:Timer? =null;
    /**
     * Set in onCreateView and nulled in onDestroyView; any access outside that window throws
     * through the !! uses.
     */
    var binding: DialogTextWaterMarkSrtStyleBinding ?=null;
    var fontFragment: FontFragment?=null;
    var colorFragment: TextWaterMarkColorFragment?=null;
    public var captionHolder:CoverHolder ?=null;
    val originalConfig=config;
    /**
     * Values copied from config at construction; content seeds the input and fontName seeds the
     * font panel's selection.
     */
    var content = config.content
    var fontName = config.fontName
    val fontStyle = config.fontStyle
    private val alpha = config.alpha
    private val fontSize = config.fontSize
    var limitEnabled = true
    val clearBackground = false;
    /**
     * Font choices for FontFragment: a first entry with no URL for the system font, then the
     * material font list. Each loadFonts call rebuilds the list.
     */
    val fontItems = ArrayList<FontRequestItemBean>()

    /**
     * Also cancels the keyboard timer, so a dismissed dialog is not left with a delayed task
     * touching its input.
     */
    override fun dismiss() {
        super.dismiss()
        focusTimer?.cancel();
        focusTimer = null;
    }

    override fun onCancel(dialog: DialogInterface) {
        super.onCancel(dialog)
        onCancelDialog(this@TextWaterMarkDialog,dialog);
    }

    override fun onDismiss(dialog: DialogInterface) {
        super.onDismiss(dialog)
        onDismissDialog(this@TextWaterMarkDialog,dialog);
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The style must be set here, before DialogFragment creates its dialog, or it does not
        // apply.
        setStyle(DialogFragment.STYLE_NORMAL, R.style.BaseDialogStyle)

    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        // Back presses and taps outside the dialog cancel it, which reaches onCancel and
        // onDismiss, and both hide the keyboard.
        dialog?.setCancelable(true);
        dialog?.setCanceledOnTouchOutside(true);
        // attachToParent is false because the DialogFragment places the returned root in its own
        // window.
        binding = DialogTextWaterMarkSrtStyleBinding.inflate(inflater,container,false);
        return binding!!.root;
    }

    override fun onDestroyView() {
        super.onDestroyView()
        focusTimer?.cancel();
        focusTimer = null;
        binding = null;
    }

    override fun onPause() {
        super.onPause()
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        // Hides the keyboard whenever the dialog stops being in the foreground, using the root
        // view's window token.
        inputMethodManager.hideSoftInputFromWindow(requireView().windowToken, 0)
    }

    override fun onStart() {
        super.onStart()
        // The window exists once the dialog is started; its attributes are widened to fill the
        // screen.
        var layoutParams=dialog?.window?.attributes;
        layoutParams?.width=ViewGroup.LayoutParams.MATCH_PARENT;
        layoutParams?.height=ViewGroup.LayoutParams.MATCH_PARENT;
        // clearBackground is a constant false, so the dim amount from the style is kept.
        if(clearBackground){
            layoutParams?.dimAmount=0f;
        }
        // Assigning the attributes back is what applies the changed width, height and dim to the
        // window.
        dialog?.window?.attributes=layoutParams;
        dialog?.window?.setWindowAnimations(R.style.bottom_dialog_anim_style)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        loadFonts();
        binding!!.textFont.setOnClickListener {
            openFontPicker(this@TextWaterMarkDialog,it);
        }
        binding!!.textColor.setOnClickListener {
            showColorPanel(this@TextWaterMarkDialog,it);
        }
        binding!!.textConfirm.setOnClickListener {
            onConfirmClick(this@TextWaterMarkDialog,it);
        }
        binding!!.viewPlaceHold.setOnClickListener {
            onPlaceHoldClick(this@TextWaterMarkDialog,it);
        }

        // The text is set before the watcher is attached, so loading the initial content does not
        // write back into the caption.
        binding!!.editInput.setText(content);
        // The null check stops a second timer from being scheduled while one is still pending; the
        // task fires once after 300 ms.
        if (focusTimer == null) {
            try {
                focusTimer = Timer()
                focusTimer!!.schedule(ShowKeyboardTask(this@TextWaterMarkDialog),300L)
            } catch (e: Exception) {
                e.printStackTrace()
            }
        }
        binding!!.editInput.addTextChangedListener(CaptionTextWatcher(this@TextWaterMarkDialog))
        binding!!.editInput.setOnSelectionChangeListener(TextWaterMarkDialogHolder(this@TextWaterMarkDialog))
        var type = originalConfig.alignType;
    }

    /**
     * Builds fontItems, then posts setupPanels to the view's message queue, so the child fragments
     * are added after onViewCreated returns.
     */
    fun loadFonts() {
        fontItems.clear();
        fontItems.add(FontRequestItemBean("系统字体",null));
        val materialInfo = MaterialHolder.materialInfo
        var list:List<FontRequestItemBean> =
            materialInfo.fontList.map { FontRequestItemBean(it.name,it.url) };
        fontItems.addAll(list);
        binding!!.textConfirm.post {
            setupPanels()
        }
    }

    /**
     * Adds both panels to R.id.container hidden, wires their callbacks, then shows the font panel.
     * When config.fontSize is null, the color panel starts at 32f. Each call adds fresh fragments.
     */
    private fun setupPanels() {
        fontFragment = FontFragment(fontName, fontItems);
        childFragmentManager.beginTransaction().add(R.id.container,fontFragment!!).hide(fontFragment!!).commit();
        fontFragment?.fontCallback = FontSelectedCallback(this)

        colorFragment = TextWaterMarkColorFragment(fontStyle,config.fontSize ?: 32f);
        childFragmentManager.beginTransaction().add(R.id.container,colorFragment!!).hide(colorFragment!!).commit();
        colorFragment?.colorApplier = StyleApplier(this)
        colorFragment?.owner = TextWaterMarkOwner(this)
        showFontPanel()
    }

    /**
     * Marks the font tab as active and the color tab as gray, hides the keyboard, and in one
     * transaction shows the font panel and hides the color panel. Either panel may still be null
     * before setupPanels has run.
     */
    fun showFontPanel() {
        binding!!.textFont.setTextColor(resources.getColor(R.color.color_87white,null))
        binding!!.textColor.setTextColor(resources.getColor(R.color.color_text_gray,null))
        val inputMethodManager =
            requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
        inputMethodManager.hideSoftInputFromWindow(binding!!.textFont.windowToken, 0)
        childFragmentManager.beginTransaction().apply {
            fontFragment?.let { show(it) }
            colorFragment?.let { hide(it) }
        }.commit()

    }


    companion object {

        private fun openFontPicker(dialog:TextWaterMarkDialog,view:View) {
            CommonUtils.hideKeyboard(dialog.requireActivity(), dialog.binding!!.textFont)
            dialog.showFontPanel();
        }

        /**
         * The caption already holds the typed text through CaptionTextWatcher, so confirming only
         * closes the dialog and the keyboard.
         */
        private fun onConfirmClick(dialog:TextWaterMarkDialog,view:View) {
            if (dialog.captionHolder != null) {
                val content = dialog.binding!!.editInput.text.toString().trim()
            }
            dialog.dismiss()
            // Runs after dismiss while binding is still set, because the view is destroyed later,
            // not inside this call.
            CommonUtils.hideKeyboard(
                dialog.requireActivity(),
                dialog.binding!!.textConfirm
            )
        }

        private fun onPlaceHoldClick(dialog:TextWaterMarkDialog,view:View) {
            // 点击透明占位区关闭键盘和弹窗
            dialog.dismiss()
            CommonUtils.hideKeyboard(
                dialog.requireActivity(),
                dialog.binding!!.textConfirm
            )
        }

        private fun onCancelDialog(dialog:TextWaterMarkDialog,it:DialogInterface) {
            CommonUtils.hideKeyboard(
                dialog.requireActivity(),
                dialog.binding!!.textConfirm
            )
        }

        private fun onDismissDialog(dialog:TextWaterMarkDialog,it:DialogInterface) {
            CommonUtils.hideKeyboard(
                dialog.requireActivity(),
                dialog.binding!!.textConfirm
            )
        }


        /**
         * Mirror of showFontPanel. It highlights the color tab, grays the font tab, and hides the
         * keyboard through both tabs' window tokens. It then swaps the panels so only the color
         * one shows.
         */
        private fun showColorPanel(dialog:TextWaterMarkDialog,view:View) {
            val fontInputManager =
                dialog.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            fontInputManager.hideSoftInputFromWindow(
                dialog.binding!!.textFont.windowToken,
                0
            )
            dialog.binding!!.textColor.setTextColor(
                dialog.resources.getColor(
                    R.color.color_87white,
                    null
                )
            )
            dialog.binding!!.textFont.setTextColor(
                dialog.resources.getColor(
                    R.color.color_text_gray,
                    null
                )
            )
            val inputMethodManager =
                dialog.requireActivity().getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager
            inputMethodManager.hideSoftInputFromWindow(
                dialog.binding!!.textColor.windowToken,
                0
            )
            dialog.childFragmentManager.beginTransaction().apply {
                dialog.fontFragment?.let { hide(it) }
                dialog.colorFragment?.let { show(it) }
            }.commit()
        }
    }
}
