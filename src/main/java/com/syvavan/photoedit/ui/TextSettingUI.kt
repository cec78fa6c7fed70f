/*
 * Wires the text sheet's views to an OnFontSelectedListener. The font row is filled from the data
 * provider in a coroutine. The two colour rows share one colour list, and the text field and two
 * seek bars report on every change. The updating flag is raised while setSelectText and
 * setTextParameter write into the views, and every callback checks it. A font tap highlights that
 * font by name, then either reports it at once or waits for its download. Events that come before
 * a listener is set are dropped.
 */
package com.syvavan.photoedit.ui

import android.content.Context
import android.graphics.Color
import android.text.Editable
import android.text.TextWatcher
import android.view.LayoutInflater
import android.widget.SeekBar
import androidx.appcompat.app.AppCompatActivity
import androidx.lifecycle.lifecycleScope
import androidx.recyclerview.widget.LinearLayoutManager
import com.cynevel.lib.ui.CommonAdapter
import com.cynevel.lib.ui.CommonViewHolder
import com.syvavan.photoedit.R
import com.syvavan.photoedit.base.BaseViewBindingUI
import com.syvavan.photoedit.bean.TypefaceInfo
import com.syvavan.photoedit.databinding.LayoutTextSettingBinding
import com.syvavan.photoedit.provider.PosterEditorBridge
import kotlinx.coroutines.launch

/**
 * The text sheet: the selected text layer's words, font (from the data provider's list), colour,
 * size, outline colour and outline width. Each change goes to the listener; values shown for a newly
 * selected layer (setSelectText, setTextParameter) are not reported back.
 */
class TextSettingUI(context: Context) : BaseViewBindingUI<LayoutTextSettingBinding>(context) {

    /**
     * Both colour rows show this one list in this order. Each entry goes through Color.parseColor
     * when a row is bound, so an entry that call rejects makes binding throw
     * IllegalArgumentException.
     */
    private val colors = mutableListOf("#FFFFFF", "#000000", "#FF3B30", "#FFCC00", "#34C759", "#25C1FF", "#AF52DE")

    private var onFontSelectedListener: OnFontSelectedListener? = null
    /**
     * Set to true only inside setSelectText and setTextParameter. setText and setProgress call
     * their listeners at once on this thread, so the flag is still up when those listeners run.
     */
    private var updating = false
    private val fontAdapter = FontAdapter()

    fun setOnFontSelectedListener(listener: OnFontSelectedListener) {
        onFontSelectedListener = listener
    }

    override fun getRootViewBind(context: Context): LayoutTextSettingBinding {
        return LayoutTextSettingBinding.inflate(LayoutInflater.from(context))
    }

    override fun initView() {
        viewBinding.rvFonts.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        viewBinding.rvFonts.adapter = fontAdapter
        viewBinding.rvTextColors.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        // The listener gets the hex string exactly as listed, for example "#FF3B30", not a parsed
        // colour int.
        viewBinding.rvTextColors.adapter = ColorAdapter { onFontSelectedListener?.onColorSelected(it) }
        viewBinding.rvBorderColors.layoutManager = LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false)
        viewBinding.rvBorderColors.adapter = ColorAdapter { onFontSelectedListener?.onBorderColorSelected(it) }
        // Runs after the font adapter is attached, so the refresh when the list arrives reaches
        // the RecyclerView.
        loadFonts()
    }

    override fun initEvent() {
        viewBinding.etText.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {}
            override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {}
            override fun afterTextChanged(s: Editable?) {
                if (!updating) onFontSelectedListener?.onTextNameChanged(s.toString())
            }
        })
        viewBinding.sbFontSize.setOnSeekBarChangeListener(object : SeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                // fromUser is not checked, so any progress change made outside the updating window
                // is reported, even one made in code.
                if (!updating) onFontSelectedListener?.onFontSizeChanged(progress)
            }
        })
        viewBinding.sbBorderWidth.setOnSeekBarChangeListener(object : SeekBarListener() {
            override fun onProgressChanged(seekBar: SeekBar?, progress: Int, fromUser: Boolean) {
                if (!updating) onFontSelectedListener?.onBorderWidthChanged(progress)
            }
        })
    }

    /** Shows the selected layer's words. */
    fun setSelectText(text: String) {
        // Without the flag, the watcher's afterTextChanged would report the shown text as an edit
        // by the user.
        updating = true
        viewBinding.etText.setText(text)
        updating = false
    }

    /** Shows the selected layer's size, outline width and font. */
    fun setTextParameter(fontSize: Float, textColor: Int, borderColor: Int, borderWidth: Float, typeface: TypefaceInfo) {
        updating = true
        // toInt truncates, so 23.7 sp shows as 23, and the seek bar clamps the value to its own
        // range.
        viewBinding.sbFontSize.progress = fontSize.toInt()
        viewBinding.sbBorderWidth.progress = borderWidth.toInt()
        // Fonts are matched by name, so every entry with this name is highlighted.
        fontAdapter.selectedName = typeface.name
        fontAdapter.notifyDataSetChanged()
        updating = false
    }

    private fun loadFonts() {
        // With no provider, or outside an AppCompatActivity, the font list stays empty.
        val provider = PosterEditorBridge.dataProvider ?: return
        val activity = context as? AppCompatActivity ?: return
        // lifecycleScope runs the block on the main thread and cancels it when the activity is
        // destroyed, so the adapter is only changed from the main thread.
        activity.lifecycleScope.launch {
            try {
                fontAdapter.setDataList(provider.getTypefaceList())
                fontAdapter.notifyDataSetChanged()
            } catch (e: Exception) {
                // On failure the list keeps whatever it held before.
                e.printStackTrace()
            }
        }
    }

    private inner class FontAdapter : CommonAdapter<TypefaceInfo>() {
        /**
         * Name of the highlighted font, set by taps and by setTextParameter.
         */
        var selectedName = ""

        override fun getItemView(viewType: Int): Any = R.layout.item_text_font

        override fun onItemViewConvert(holder: CommonViewHolder, item: TypefaceInfo, position: Int) {
            val name = holder.getTextView(R.id.tvFontName)
            name.text = item.name
            name.setTextColor(if (item.name == selectedName) Color.parseColor("#25C1FF") else Color.WHITE)
            holder.itemView.setOnClickListener {
                selectedName = item.name
                notifyDataSetChanged()
                // A font without its file is downloaded first; the layer gets it once it is there.
                val provider = PosterEditorBridge.dataProvider
                // With no provider, a font without a path is reported at once with its path still
                // null.
                if (item.path == null && provider != null) {
                    // The path is stored on the list entry itself, so a later tap on this font
                    // skips the download.
                    provider.downloadFont(item) { path ->
                        item.path = path
                        // Tapping font A, which starts a download, and then font B, which has its
                        // file, reports B at once. When A's download finishes, A is not reported,
                        // because B is now selected.
                        if (selectedName == item.name) onFontSelectedListener?.onFontSelected(item)
                    }
                } else {
                    onFontSelectedListener?.onFontSelected(item)
                }
            }
        }
    }

    private inner class ColorAdapter(private val onPick: (String) -> Unit) : CommonAdapter<String>() {
        init {
            // Both colour adapters hold the same colors list instance.
            setDataList(colors)
        }

        override fun getItemView(viewType: Int): Any = R.layout.item_text_color

        override fun onItemViewConvert(holder: CommonViewHolder, item: String, position: Int) {
            holder.getView(R.id.vColor).setBackgroundColor(Color.parseColor(item))
            holder.itemView.setOnClickListener { onPick(item) }
        }
    }

    /**
     * Gives the touch start and stop callbacks empty bodies, so each listener above only overrides
     * onProgressChanged.
     */
    private abstract class SeekBarListener : SeekBar.OnSeekBarChangeListener {
        override fun onStartTrackingTouch(seekBar: SeekBar?) {}
        override fun onStopTrackingTouch(seekBar: SeekBar?) {}
    }

    /**
     * Colours arrive as the strings from colors, and size and width arrive as the seek bars'
     * integer progress.
     */
    interface OnFontSelectedListener {

        fun onFontSelected(typefaceInfo: TypefaceInfo)

        fun onTextNameChanged(newText: String)

        fun onColorSelected(color: String)

        fun onFontSizeChanged(size: Int)

        fun onBorderColorSelected(color: String)

        fun onBorderWidthChanged(width: Int)
    }
}
