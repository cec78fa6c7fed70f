/*
 * A bottom popup that lists colors in a grid. The popup passes itself to ColorDetailAdapter, which
 * can reach the public nowColor and listener through that reference. The close frame only
 * dismisses it.
 */
package com.syvavan.clip.module.widget

import android.view.View
import androidx.fragment.app.FragmentActivity
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.R
import com.syvavan.libcore.adapter.CommonAdapter
import com.lxj.xpopup.core.BottomPopupView
import app.editor2.ColorDetailAdapter
import app.editor2.SrtStyleHolder

public class ColorAllPickerPopup(private val activity: FragmentActivity, var nowColor: String,
                                 val listener: SrtStyleHolder
) : BottomPopupView(activity) {

    override fun getImplLayoutId(): Int {
        return R.layout.popup_color_all_picker
    }

    override fun onCreate() {
        super.onCreate()

        // 更新关闭方式
        run {
            val closeBtn = this.findViewById<View>(R.id.frame_close)
            closeBtn.setOnClickListener { v: View -> this.onCloseClick(v) }
        }

        run {
            val view = this.findViewById<RecyclerView>(R.id.recycler)
            // The adapter is given this popup, not the activity, so it can read and change
            // nowColor and reach the SrtStyleHolder.
            val adapter: CommonAdapter = ColorDetailAdapter(this)

            view.setAdapter(adapter)
            // Twelve columns per row, so for example 24 colors fill two rows.
            val mLayoutManager = GridLayoutManager(activity, 12)
            view.setLayoutManager(mLayoutManager)
            // Asks the RecyclerView to bind all items now that the adapter and layout manager are
            // both attached.
            adapter.notifyDataSetChanged()
        }
    }

    private fun onCloseClick(v: View?) {
        dismiss()
    }
}
