/*
 * Supplies the two pages of the style popup's pager: a font page and a style page, both built from
 * and writing back to the SrtStyleNewPopup passed in. The font page lays out one preview tile per
 * font in a flow layout inside a scroll view and marks the popup's current font. The style page
 * wires size, opacity and border width seek bars, plus three color lists whose adapters reach one
 * another through shared holders. Pages are added to the container when created, removed when
 * destroyed, and rebuilt on every data change.
 */
package app.editor2

import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.SeekBar
import android.widget.TextView
import androidx.appcompat.widget.AppCompatSeekBar
import androidx.core.widget.NestedScrollView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.viewpager.widget.PagerAdapter
import app.ui.FlowLayoutParams
import app.ui.ItemSpacingDecoration
import com.syvavan.clip.module.R
import com.syvavan.clip.module.bean.FontInfo
import R.ScreenUtil
import com.syvavan.clip.module.widget.DarkFontPreviewView
import com.syvavan.clip.module.widget.FontSelectorView
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import java.lang.ref.SoftReference
import kotlin.jvm.internal.Ref

class StylePagerAdapter(
    private val popup: SrtStyleNewPopup
) : PagerAdapter() {

    /**
     * There are always two pages: position 0 is the font page and 1 is the style page. Any other
     * position throws in instantiateItem.
     */
    override fun getCount() = 2

    /**
     * instantiateItem returns the page view itself, so an identity comparison is enough.
     */
    override fun isViewFromObject(view: View, obj: Any) = view === obj

    override fun instantiateItem(container: ViewGroup, position: Int): Any {
        return when (position) {

            // ================= 字体 =================
            0 -> {
                val scrollView = NestedScrollView(container.context)

                val fontAdapter = FontSelectorView(container.context)

                container.addView(
                    scrollView,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.MATCH_PARENT
                    )
                )

                scrollView.addView(
                    fontAdapter,
                    FrameLayout.LayoutParams(
                        FrameLayout.LayoutParams.MATCH_PARENT,
                        FrameLayout.LayoutParams.WRAP_CONTENT
                    )
                )

                (fontAdapter.layoutParams as ViewGroup.MarginLayoutParams)
                    .apply {
                        // The cast works because the params were given as
                        // FrameLayout.LayoutParams, a MarginLayoutParams subclass. The margins can
                        // only be set after addView has stored those params on the view.
                        marginStart = ScreenUtil.dpToPx(popup.activity, 16f)
                        topMargin = ScreenUtil.dpToPx(popup.activity, 16f)
                    }

                val activity = popup.activity
                val fontInfo = popup.fontInfo
                val fontList = popup.fontList
                val listener = popup.fontSelectorListener

                // Any tiles and tracked previews are cleared first, so the flow layout and
                // previewViews hold exactly the tiles built below, in the same order.
                fontAdapter.flowLayout.removeAllViews()
                fontAdapter.previewViews.clear()
                // With a null font list no tiles are added, but the selection below still runs.
                if (fontList != null) {
                    // 系统默认字体放在第一项
                    val defaultPreview = DarkFontPreviewView(fontAdapter.context)
                    // Each tile is 80 by 48 dp with 8 dp end and bottom margins, so tiles wrap
                    // within the flow layout.
                    val defaultParams = FlowLayoutParams(
                        ScreenUtil.dpToPx(fontAdapter.context, 80f),
                        ScreenUtil.dpToPx(fontAdapter.context, 48f)
                    )
                    defaultParams.marginEnd = ScreenUtil.dpToPx(fontAdapter.context, 8f)
                    defaultParams.bottomMargin = ScreenUtil.dpToPx(fontAdapter.context, 8f)
                    fontAdapter.flowLayout.addView(defaultPreview, defaultParams)
                    fontAdapter.previewViews.add(defaultPreview)
                    // This entry is built here rather than taken from fontList, so it is always
                    // the first tile and appears even when fontList is empty.
                    val defaultFont = FontInfo("系统默认", "", true)
                    defaultPreview.activityRef = SoftReference(activity)
                    defaultPreview.fontInfo = defaultFont
                    defaultPreview.nameView.text = defaultFont.name
                    defaultPreview.refreshPreview()
                    // The default tile forwards taps through FontSelectForwarderA, while listed
                    // fonts use FontSelectForwarderB. Both are given the popup's listener and this
                    // selector.
                    defaultPreview.setFontSelector(FontSelectForwarderA(listener, fontAdapter))

                    for (font in fontList) {
                        val preview = DarkFontPreviewView(fontAdapter.context)
                        val params = FlowLayoutParams(
                            ScreenUtil.dpToPx(fontAdapter.context, 80f),
                            ScreenUtil.dpToPx(fontAdapter.context, 48f)
                        )
                        params.marginEnd = ScreenUtil.dpToPx(fontAdapter.context, 8f)
                        params.bottomMargin = ScreenUtil.dpToPx(fontAdapter.context, 8f)
                        fontAdapter.flowLayout.addView(preview, params)
                        fontAdapter.previewViews.add(preview)
                        // Each tile keeps the activity only through a SoftReference.
                        preview.activityRef = SoftReference(activity)
                        preview.fontInfo = font
                        preview.nameView.text = font.name
                        preview.refreshPreview()
                        preview.setFontSelector(FontSelectForwarderB(listener, fontAdapter))
                    }
                }
                // When the popup has no font, a FontInfo with empty strings is passed, so
                // applySelection always gets a non-null value.
                fontAdapter.applySelection(fontInfo ?: FontInfo("", "", true))

                // The scroll view, not the selector, is what was added to the container, so it is
                // the page object returned.
                scrollView
            }

            // ================= 样式 =================
            1 -> createStyleView(container)

            else -> throw IllegalArgumentException("Error Position")
        }
    }

    /**
     * Builds the style page. It inflates the layout unattached, wires the tab switches, three seek
     * bars and three color lists, then adds the view to the container itself.
     */
    private fun createStyleView(container: ViewGroup): View {
        val view = LayoutInflater.from(container.context)
            .inflate(R.layout.view_style_picker, container, false)

        val recyclerColor =
            view.findViewById<RecyclerView>(R.id.recycler_color)
        val recyclerBorderColor =
            view.findViewById<RecyclerView>(R.id.recycler_border_color)

        val textColor = view.findViewById<TextView>(R.id.text_color)
        val textMiaobian = view.findViewById<TextView>(R.id.text_miaobian)
        val textZiti = view.findViewById<TextView>(R.id.text_ziti)
        val llZiti = view.findViewById<View>(R.id.ll_ziti)
        val textMiaobiancx = view.findViewById<TextView>(R.id.text_miaobiancx)
        val llMiaobian = view.findViewById<View>(R.id.ll_miaobian)
        val tvAlphaStr = view.findViewById<TextView>(R.id.tvAlphaStr)
        val textAlphaMax = view.findViewById<TextView>(R.id.textAlphaMax)
        val llAlpha = view.findViewById<LinearLayout>(R.id.llAlpha)
        val seekBarAlpha = view.findViewById<SeekBar>(R.id.seekBarAlpha)


        // The opacity label and row start hidden unless autoConfirm is set. The color tab shows
        // them again only under the same flag.
        if(popup.autoConfirm){
            tvAlphaStr.visibility = View.VISIBLE
            llAlpha.visibility = View.VISIBLE
        }
        // Tab clicks only swap visibility and label colors; they change no popup state.
        textColor.setOnClickListener {
            showColorTab(textColor, textMiaobian, textZiti, llZiti,popup,tvAlphaStr,llAlpha, textMiaobiancx, llMiaobian, recyclerColor, recyclerBorderColor)
        }

        textMiaobian.setOnClickListener {
            showBorderTab(textColor, textMiaobian, textZiti, llZiti, textMiaobiancx, llMiaobian, recyclerColor, recyclerBorderColor,tvAlphaStr,llAlpha)
        }

        // 字体大小
        val seekBar = view.findViewById<AppCompatSeekBar>(R.id.seekbar_srt_size)
        val txtSrtSize = view.findViewById<TextView>(R.id.txt_srt_size)
        // Font size is shown with an offset of 30, so progress 0 to 100 maps to sizes 30 to 130.
        // For example, fontSize 50 gives progress 20, and a size under 30 would be clamped to
        // progress 0.
        seekBar.max = 100
        seekBar.progress = popup.fontSize - 30
        txtSrtSize.text = popup.fontSize.toString()

        seekBar.setOnSeekBarChangeListener(ProgressOffsetListener(Ref.ObjectRef<TextView>().apply { element = txtSrtSize }, popup))

        seekBarAlpha.max = 100
        // Opacity is the config's alpha scaled to percent. For example, 0.45 shows 45 after toInt
        // truncation. With no config or no alpha, it shows 100.
        val  alpha= popup.srtConfig?.alpha?.times(100)?:100
        seekBarAlpha.progress = alpha.toInt()
        textAlphaMax.text = alpha.toInt().toString()
        seekBarAlpha.setOnSeekBarChangeListener(ProgressSeekListener(Ref.ObjectRef<TextView>().apply { element = textAlphaMax }, popup))

        // 颜色 adapter ref
        val fontAdapterRef = Ref.ObjectRef<FontStyleAdapter?>()
        val colotAdapterRef = Ref.ObjectRef<ColorPanelAdapter?>()
        val mixAdapterRef = Ref.ObjectRef<ColorListAdapter?>()

        // 文字颜色
        fontAdapterRef.element =
            FontStyleAdapter(popup, AllAdaptersRefresher(fontAdapterRef, colotAdapterRef, mixAdapterRef))

        val recyclerStyle = view.findViewById<RecyclerView>(R.id.recycler_style)
        recyclerStyle.layoutManager = LinearLayoutManager(popup.activity).apply {
            orientation = RecyclerView.HORIZONTAL
        }
        recyclerStyle.adapter = fontAdapterRef.element
        // The non-null assertion relies on the holder having been set just above.
        fontAdapterRef.element!!.notifyDataSetChanged()

        // 调色板
        val colorAdapter = ColorPanelAdapter(popup, TripleAdaptersRefresher(fontAdapterRef, colotAdapterRef, mixAdapterRef))
        colotAdapterRef.element = colorAdapter

        val colorLayoutManager = LinearLayoutManager(popup.activity)
        colorLayoutManager.orientation = RecyclerView.HORIZONTAL

        recyclerColor.layoutManager = colorLayoutManager
        recyclerColor.adapter = colorAdapter
        colorAdapter.notifyDataSetChanged()
        val space = ScreenUtil.dpToPx(popup.activity, 16f)
        // Adds 16 dp spacing between swatches. Decorations accumulate per RecyclerView, and this
        // one is added once per created page.
        recyclerColor.addItemDecoration(ItemSpacingDecoration(space))

        // 颜色列表
        val colorListAdapter = ColorListAdapter(popup, MixedAdaptersRefresher(fontAdapterRef, colotAdapterRef, mixAdapterRef))
        // Filling this last holder completes the set shared by all three refreshers.
        mixAdapterRef.element = colorListAdapter

        val borderLayoutManager = LinearLayoutManager(popup.activity)
        borderLayoutManager.orientation = RecyclerView.HORIZONTAL

        recyclerBorderColor.layoutManager = borderLayoutManager
        recyclerBorderColor.adapter = colorListAdapter
        colorListAdapter.notifyDataSetChanged()
        val bspace = ScreenUtil.dpToPx(popup.activity, 16f)
        recyclerBorderColor.addItemDecoration(ItemSpacingDecoration(bspace))

        // 描边宽度
        val seekBarBorder = view.findViewById<SeekBar>(R.id.seek_bar_border)
        val txtBorderWidth = view.findViewById<TextView>(R.id.text_stroke_width)
        // Border width falls back to 1 when unset and maps to progress width minus 1. For example,
        // width 4 gives progress 3.
        txtBorderWidth.text = (popup.borderWidth ?: 1).toString()
        seekBarBorder.progress = (popup.borderWidth ?: 1) - 1
        // Max is set after progress, and setMax clamps any larger progress down to 9, so the bar
        // covers widths 1 to 10.
        seekBarBorder.max = 9

        seekBarBorder.setOnSeekBarChangeListener(SrtStyleSeekListener(txtBorderWidth, popup))

        // The view was inflated with attachToRoot false, so it must be added here before it is
        // returned to instantiateItem.
        container.addView(view)

        return view
    }

    /**
     * Shows the text color panel. It highlights the color label with #DEFFFFFF and sets the border
     * label to #7A7A7C. It shows the font rows and color list and hides the border rows and list.
     * The opacity rows are shown again only under autoConfirm.
     */
    private fun showColorTab(
        textColor: TextView,
        textMiaobian: TextView,
        textZiti: TextView,
        llZiti: View,
        popup: SrtStyleNewPopup,
        tvAlphaStr: TextView,
        llAlpha: LinearLayout,
        textMiaobiancx: TextView,
        llMiaobian: View,
        colorRecycler: RecyclerView,
        borderRecycler: RecyclerView
    ) {
        textColor.setTextColor(Color.parseColor("#DEFFFFFF"))
        textMiaobian.setTextColor(Color.parseColor("#7A7A7C"))

        textZiti.visibility = View.VISIBLE
        llZiti.visibility = View.VISIBLE
        if(popup.autoConfirm){
            tvAlphaStr.visibility = View.VISIBLE
            llAlpha.visibility = View.VISIBLE
        }
        textMiaobiancx.visibility = View.GONE
        llMiaobian.visibility = View.GONE

        colorRecycler.visibility = View.VISIBLE
        borderRecycler.visibility = View.GONE
    }

    /**
     * Mirrors showColorTab for the border panel, swapping the two label colors and visibilities.
     * Unlike showColorTab, it always hides the opacity rows, whatever autoConfirm is.
     */
    private fun showBorderTab(
        textColor: TextView,
        textMiaobian: TextView,
        textZiti: TextView,
        llZiti: View,
        textMiaobiancx: TextView,
        llMiaobian: View,
        colorRecycler: RecyclerView,
        borderRecycler: RecyclerView,
        tvAlphaStr: TextView,
        llAlpha: LinearLayout
    ) {
        textColor.setTextColor(Color.parseColor("#7A7A7C"))
        textMiaobian.setTextColor(Color.parseColor("#DEFFFFFF"))

        textZiti.visibility = View.GONE
        llZiti.visibility = View.GONE
        textMiaobiancx.visibility = View.VISIBLE
        llMiaobian.visibility = View.VISIBLE

        colorRecycler.visibility = View.GONE
        borderRecycler.visibility = View.VISIBLE
        tvAlphaStr.visibility = View.GONE
        llAlpha.visibility = View.GONE
    }

    /**
     * Removes the page view that instantiateItem added and returned.
     */
    override fun destroyItem(container: ViewGroup, position: Int, obj: Any) {
        container.removeView(obj as View)
    }

    /**
     * Reporting every page as gone makes notifyDataSetChanged destroy both pages and rebuild them
     * from the popup's current values.
     */
    override fun getItemPosition(obj: Any) = POSITION_NONE
}
