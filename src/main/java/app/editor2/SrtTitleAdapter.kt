/*
 * Builds the tab titles for a style popup's navigator. It creates one StyleTitleView per entry in
 * titles, draws no indicator, and gives each title a click listener that moves the popup's pager
 * to that title's index.
 */
package app.editor2

import android.content.Context
import com.syvavan.clip.module.widget.SrtStyleNewPopup
import com.syvavan.clip.module.widget.StyleTitleView
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.CommonNavigatorAdapter
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerIndicator
import net.lucode.hackware.magicindicator.buildins.commonnavigator.abs.IPagerTitleView

class SrtTitleAdapter(private val titles: List<*>,private val popup2: com.syvavan.clip.module.widget.SrtStyleNewPopup):
    CommonNavigatorAdapter() {

    override fun getCount(): Int {
        return this.titles.size
    }

    override fun getIndicator(context: Context): IPagerIndicator? {
        val indicator: IPagerIndicator? = null
        return indicator
    }

    override fun getTitleView(context: Context, i: Int): IPagerTitleView {
        val titleView = com.syvavan.clip.module.widget.StyleTitleView(context)
        titleView.setSelectedColor("#DEFFFFFF")
        val obj = this.titles[i]
        // Each entry must be a String or null, because any other type makes this cast throw.
        titleView.setText(obj as String?)
        // Each view gets a new listener, so every tab keeps its own one-second click guard.
        titleView.setOnClickListener(PopupTabClickListener(this.popup2, i))
        return titleView
    }
}
