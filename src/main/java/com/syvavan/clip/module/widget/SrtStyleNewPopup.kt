/*
 * A bottom popup for editing subtitle text, with a font and style pager beneath it. onCreate wires
 * a two-tab indicator to the pager, fills the edit box with text, and hides the pager while the
 * soft keyboard takes up room. The title adapter, pager adapter and text watcher each receive the
 * popup itself, so they can reach its public fields and listeners. Confirm passes the typed text
 * to callback and dismisses, and every dismissal then notifies dismissListener.
 */
package com.syvavan.clip.module.widget

import android.graphics.PointF
import android.graphics.Rect
import android.text.InputType
import android.view.KeyEvent
import android.view.View
import android.view.inputmethod.EditorInfo
import android.widget.EditText
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.ViewPager
import app.util.ClickDebouncer
import app.editor2.ConfirmAction
import app.editor2.OnConfirmListener
import app.editor2.OnFontInfoSelectedListener
import app.editor2.OnFontStyleListener
import app.editor2.OnSizeChangeListener
import app.editor2.OnStringConfirmListener
import app.editor2.OnTextChangeListener
import app.editor2.SrtTextWatcher
import app.editor2.SrtTitleAdapter
import app.editor2.StylePagerAdapter
import com.syvavan.clip.module.ModuleResources
import com.syvavan.clip.module.bean.FontInfo
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.bean.SrtConfig
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.util.KeyboardUtils
import net.lucode.hackware.magicindicator.MagicIndicator
import net.lucode.hackware.magicindicator.ViewPagerHelper
import net.lucode.hackware.magicindicator.buildins.commonnavigator.CommonNavigator

class SrtStyleNewPopup(val activity:FragmentActivity,val tip:String,val text:String,private val callback:OnStringConfirmListener,
                       var fontInfo:FontInfo?, val fontList:List<FontInfo>,
                       val fontSelectorListener:OnFontInfoSelectedListener,
                       srtStyle:FontStyle,
                       val srtStyleCallback:OnFontStyleListener,
                       var fontSize:Int,val fontSizeChangedListener:OnSizeChangeListener,
                       contentStr:String,confirmAction:ConfirmAction?=null,
                       private val dismissListener:OnConfirmListener?=null,
                       val autoConfirm:Boolean=false,
                       val srtConfig:SrtConfig?=null):BottomPopupView(activity) {

    var onTextChangeListener:OnTextChangeListener?=null

    val TAG = "SrtStyleNewPopup";

    var fontColor:String
    var borderColor:String?
    var borderWidth:Int?
    var backgroundColor:String?
    var shadowColor:String?
    var shadowOffset:PointF?
    var styleIndex:Int?

    init{
        // Style values are read once here; later edits go through these fields.
        fontColor = srtStyle.fontColor
        fontColor = srtStyle.fontColor
        borderColor = srtStyle.borderColor
        borderWidth = srtStyle.borderWidth
        backgroundColor = srtStyle.backgroundColor
        shadowColor = srtStyle.shadowColor
        shadowOffset = srtStyle.shadowOffset
        styleIndex = srtStyle.styleIndex
    }

    /**
     * The keyboard is hidden only when KeyboardUtils has recorded a nonzero hidden decor height,
     * that is, after part of the window was covered.
     */
    override fun dismiss(){
        super.dismiss();
        if (KeyboardUtils.sDecorViewInvisibleHeightPre != 0) {
            KeyboardUtils.hideSoftInput(this)
        }
    }

    override fun getImplLayoutId():Int {
        return ModuleResources.layout.popup_srt_style_new
    }

    private lateinit var indicator:MagicIndicator
    lateinit var pager:ViewPager

    override fun onCreate() {
        super.onCreate()
        indicator = findViewById<MagicIndicator>(ModuleResources.ViewIds.indicator)
        pager = findViewById<ViewPager>(ModuleResources.ViewIds.pager)
        val root = findViewById<LinearLayout>(ModuleResources.ViewIds.view_root)

        // This runs on every layout pass of the root view, so the pager follows the keyboard as it
        // opens and closes.
        rootView.viewTreeObserver.addOnGlobalLayoutListener {
            updateLayoutVisibility()
        }

        val navigator = CommonNavigator(activity)
        // Tab 0 holds fonts and tab 1 holds styles, and setCurrentItem(0) below opens on fonts.
        val list = listOf("字体","样式")
        navigator.adapter = SrtTitleAdapter(list,this)

        indicator.setNavigator(navigator)
        ViewPagerHelper.bind(indicator,pager)
        pager.adapter = StylePagerAdapter(this)

        pager.setCurrentItem(0)

        editText = findViewById(ModuleResources.ViewIds.edt)
        editText.inputType=InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_FLAG_MULTI_LINE
        // With the IME enter action turned off, Enter and Done reach onEditorAction, which inserts
        // the line break itself.
        editText.imeOptions=EditorInfo.IME_FLAG_NO_ENTER_ACTION
        editText.hint = tip
        editText.setText(text);
        editText.setSelection(text.length)
        editText.setOnEditorActionListener{v,actionId,event->onEditorAction(v,actionId,event)}
        val confirmView = findViewById<View>(ModuleResources.ViewIds.confirm)
        ClickDebouncer.setDebouncedClickListener(500L, {view->onConfirmClick(view)}, confirmView)

        // The watcher is added after setText, so the preset text never reaches SrtTextWatcher;
        // only later edits do.
        editText.addTextChangedListener(SrtTextWatcher(this))

    }

    override fun onDismiss(){
        super.onDismiss();
        // This fires on every dismissal, including the one that follows confirm.
        dismissListener?.onConfirm()
    }

    private lateinit var editText:EditText

    // 软键盘弹出时隐藏样式面板
    private fun updateLayoutVisibility(){
        val rect = Rect()
        rootView.getWindowVisibleDisplayFrame(rect);
        // The hidden height is the root height minus the visible frame height. For example, a root
        // of 2000 px with 1300 px visible gives 700, which is over 500, so the pager is hidden;
        // 500 or less counts as no keyboard.
        val h = rootView.height - rect.height();
        if(h > 500){
            pager.visibility = View.GONE
        }else{
            pager.visibility = View.VISIBLE
        }
    }




    private fun onConfirmClick(view:View) {

        val text = editText.text.toString()
        // The whole text is sent, line breaks included, with no length check.
        callback.onConfirm(text)
        dismiss()

    }

    // 回车时在光标处插入换行
    private fun onEditorAction(view:TextView,actionId:Int, event:KeyEvent?):Boolean{
        // Handles the Done action and the Enter key-down; an Enter key-up returns false.
        if (actionId == EditorInfo.IME_ACTION_DONE ||
                (event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER && event.getAction() == KeyEvent.ACTION_DOWN)) {
            val text = editText.text.toString();
            val sb = StringBuilder(text)
            // For example, with "abc" and the cursor after "b", index 2 gives "ab\nc" and the
            // cursor lands at 3. With a range selected, the selected text is kept and the break
            // goes before it. setText here also runs SrtTextWatcher.
            val index = editText.selectionStart
            sb.insert(index,"\n")
            editText.setText(sb.toString());
            editText.setSelection(index + 1);
            return true
        }
        return false
    }
}
