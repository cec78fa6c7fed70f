/*
 * Keeps view content clear of the system bars by installing inset listeners that reset padding on
 * every insets dispatch. Top padding becomes the bars' top inset plus dp_18. Bottom padding
 * becomes the view's install-time bottom padding plus the bars' bottom inset.
 */
package app.core

import android.os.Build
import android.view.View
import androidx.core.view.ViewCompat
import androidx.core.view.WindowInsetsCompat
import com.syvavan.libcore.AppResources
import com.cynevel.lib.Global

object WindowInsetsPadder {
    /**
     * True on API level 35 or higher, and callers check it before adding bottom padding.
     */
    val edgeToEdge: Boolean = Build.VERSION.SDK_INT >= 35

    fun installTopInsetListener(view: View) {
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            applyTopInset(v, insets)
        }
    }

    fun applyTopInset(v: View, insets: WindowInsetsCompat): WindowInsetsCompat {
        val statusBars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        val extra = Global.getDimension(AppResources.dimen.dp_18)
        // The new top padding is the status-bar inset plus dp_18, the same on every dispatch. The returned insets
        // are passed on unconsumed, so child views still receive them.
        v.setPadding(v.paddingLeft, (statusBars.top + extra).toInt(), v.paddingRight, v.paddingBottom)
        return insets
    }

    fun installBottomInsetListener(view: View) {
        // The original padding is captured once, so repeated dispatches add the inset to it
        // instead of stacking: base 8 with inset 48 gives 56 every time.
        val baseBottom = view.paddingBottom
        ViewCompat.setOnApplyWindowInsetsListener(view) { v: View, insets: WindowInsetsCompat ->
            applyBottomInset(baseBottom, v, insets)
        }
    }

    fun applyBottomInset(
        baseBottom: Int,
        v: View,
        insets: WindowInsetsCompat
    ): WindowInsetsCompat {
        val bars = insets.getInsets(WindowInsetsCompat.Type.systemBars())
        v.setPadding(
            v.paddingLeft,
            v.paddingTop,
            v.paddingRight,
            baseBottom + bars.bottom
        )
        return insets
    }
}
