/*
 * Hosts the font grid: it builds the adapter from the given items and starting font name, then
 * links the adapter back to itself. The adapter writes the tapped font name into defaultFontName
 * and reads fontCallback to update the cover caption.
 */
package textwatermark

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.GridLayoutManager
import com.syvavan.clip.module.bean.FontRequestItemBean
import com.syvavan.clip.module.databinding.FragFontBinding
import R.CommonUtils

class FontFragment(name: String = "", data: ArrayList<FontRequestItemBean> = ArrayList()) : Fragment() {
    private var adapter: FontAdapter2? = null

    /**
     * An empty name falls back to a fixed label, which the adapter compares with item names to
     * choose the highlighted cell.
     */
    var defaultFontName: String = if (name.length == 0) "系统字体" else name

    var binding: FragFontBinding? = null

    var fontItems: java.util.ArrayList<FontRequestItemBean> = data

    var fontCallback: FontSelectedCallback? = null

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View {
        binding = FragFontBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Screen width minus 24 dp of horizontal margin; the adapter divides it by four for each
        // cell.
        val parentwidth: Int = requireActivity().resources
            .displayMetrics.widthPixels - CommonUtils.dpToPx(requireActivity(), 24)

        adapter = FontAdapter2(
                requireActivity(),
                fontItems,
                defaultFontName,
                parentwidth)

        binding!!.recyclerViewFont.layoutManager = GridLayoutManager(context, 4)
        binding!!.recyclerViewFont.adapter = adapter
        // Set after the adapter is created; taps made before this point only select the font
        // locally.
        adapter?.listener = FontPickerBridge(this)
    }
}
