/*
 * Builds the text watermark color panel with two tabs. The font tab has a horizontal font color
 * list and a size seek bar, and the border tab has a border color list and a stroke width seek
 * bar. Its listeners read this fragment's binding, fontStyle, owner and colorApplier when events
 * arrive, change fontStyle in place and reapply it. If colorApplier or owner is unset, changes
 * only update the panel's own labels and style object. On view creation it applies the style,
 * preselects matching colors, seeds the seek bars and opens on the font tab.
 */
package textwatermark

import android.graphics.Color
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.bean.FontStyle
import com.syvavan.clip.module.databinding.FragTextWaterMarkColorNewBinding
import R.ColorResources

class TextWaterMarkColorFragment(
    style: FontStyle? = null,
    private val fontSize: Float = 32f
) : Fragment() {

    /**
     * Set in onCreateView and read with !! here and by the seek bar listeners, so those calls need
     * the view to exist.
     */
    var binding: FragTextWaterMarkColorNewBinding? = null

    /**
     * Only FontSizeListener reads this, to reach the dialog's captionHolder.
     */
    var owner: TextWaterMarkOwner? = null
    var colorApplier: StyleApplier? = null

    /**
     * Falls back to ColorResources.fontStyles[1] when no style is given; every listener mutates
     * this same object.
     */
    val fontStyle: FontStyle? = style ?: ColorResources.fontStyles[1]

    var fontColorAdapter: FontAdapter? = null
    var borderColorAdapter: FontAdapter? = null

    private lateinit var textColorView: TextView
    private lateinit var textBorderView: TextView

    private lateinit var textFontView: TextView
    private lateinit var llFont: LinearLayout

    private lateinit var textOutlineView: TextView
    private lateinit var llOutline: LinearLayout

    private fun showFontTab(v: View) {
        textColorView.setTextColor(Color.parseColor("#DEFFFFFF"))
        textBorderView.setTextColor(Color.parseColor("#7A7A7C"))

        textFontView.visibility = View.VISIBLE
        llFont.visibility = View.VISIBLE

        textOutlineView.visibility = View.GONE
        llOutline.visibility = View.GONE

        binding!!.recyclerViewColorFont.visibility = View.VISIBLE
        binding!!.recyclerViewColorBorder.visibility = View.GONE
    }

    private fun showBorderTab(v: View) {
        textColorView.setTextColor(Color.parseColor("#7A7A7C"))
        textBorderView.setTextColor(Color.parseColor("#DEFFFFFF"))

        textFontView.visibility = View.GONE
        llFont.visibility = View.GONE

        textOutlineView.visibility = View.VISIBLE
        llOutline.visibility = View.VISIBLE

        binding!!.recyclerViewColorFont.visibility = View.GONE
        binding!!.recyclerViewColorBorder.visibility = View.VISIBLE
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragTextWaterMarkColorNewBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Runs before the views are wired, so the caption takes the initial style even if the user
        // changes nothing.
        colorApplier?.applyStyle(fontStyle!!)

        textColorView = binding!!.textColor
        textBorderView = binding!!.textMiaobian
        textFontView = binding!!.textZiti
        llFont = binding!!.llZiti
        textOutlineView = binding!!.textMiaobiancx
        llOutline = binding!!.llMiaobian

        textFontView.visibility = View.INVISIBLE
        llFont.visibility = View.INVISIBLE

        val lmFont = LinearLayoutManager(activity)
        lmFont.orientation = RecyclerView.HORIZONTAL
        fontColorAdapter = FontAdapter(requireActivity(), true)

        val fontLm = LinearLayoutManager(activity)
        fontLm.orientation = RecyclerView.HORIZONTAL

        binding!!.recyclerViewColorFont.layoutManager = fontLm
        binding!!.recyclerViewColorFont.adapter = fontColorAdapter

        binding!!.seekbarSrtSize.apply {

            // The label shows the float as given, so 32f appears as "32.0". The listener later
            // writes whole numbers.
            progress = fontSize.toInt()
            binding!!.txtSrtSize.text = fontSize.toString()

            max = 130

            setOnSeekBarChangeListener(FontSizeListener(this@TextWaterMarkColorFragment))
        }

        borderColorAdapter = FontAdapter(requireActivity(), false)

        val lmBorder = LinearLayoutManager(activity)
        lmBorder.orientation = RecyclerView.HORIZONTAL

        binding!!.recyclerViewColorBorder.layoutManager = lmBorder
        binding!!.recyclerViewColorBorder.adapter = borderColorAdapter

        // Each listener keeps this fragment and looks up fontStyle and colorApplier at event time,
        // not when it is attached.
        fontColorAdapter?.listener = FontColorListener(this)
        borderColorAdapter?.listener = BorderColorListener(this)

        binding!!.seekBarStrokeWidth.apply {

            max = 9

            setOnSeekBarChangeListener(StrokeWidthListener(this@TextWaterMarkColorFragment))
        }

        // 字体颜色
        val colorStyle = fontStyle!!
        // An empty fontColor leaves the font list's selection untouched.
        if (colorStyle.fontColor.isNotEmpty()) {
            val fontColor = colorStyle.fontColor
            val idx = ColorResources.panelColors.indexOfFirst { it == fontColor }
            // Adapter positions are one past the panelColors index. A match at index 0 selects
            // position 1, and no match gives -1.
            val pos = if (idx < 0) -1 else idx + 1

            fontColorAdapter?.selectedIndex = pos
            fontColorAdapter?.notifyDataSetChanged()
        }

        // 描边颜色
        val borderStyle = fontStyle!!
        // A null or empty border color leaves the border list's selection untouched.
        if (!borderStyle.borderColor.isNullOrEmpty()) {

            val borderColor = borderStyle.borderColor!!
            // Border colors are matched against colorValues, not panelColors, with the same
            // one-position offset.
            val idx = ColorResources.colorValues.indexOfFirst { it == borderColor }
            val pos = if (idx < 0) -1 else idx + 1

            borderColorAdapter?.selectedIndex = pos
            borderColorAdapter?.notifyDataSetChanged()
        }

        // 描边宽度
        val borderWidth = fontStyle!!.borderWidth!!
        binding!!.textStrokeWidth.text = borderWidth.toString()
        // This is the inverse of the listener's plus one, so width 3 puts the bar at progress 2. A
        // null borderWidth throws.
        binding!!.seekBarStrokeWidth.progress = borderWidth - 1

        // Setup ends on the font tab. Later, tapping a tab label switches tabs through showFontTab
        // or showBorderTab.
        textFontView.visibility = View.VISIBLE
        llFont.visibility = View.VISIBLE

        binding!!.recyclerViewColorBorder.visibility = View.GONE

        textColorView.setOnClickListener {
            showFontTab(it)
        }

        textBorderView.setOnClickListener {
            showBorderTab(it)
        }
    }
}
