/*
 * Subclasses see only data indices from 0, because every adapter position is shifted by the header
 * count before it reaches them. The header and footer rows get reserved view types and a bare
 * empty View holder, and they are never bound.
 */
package com.syvavan.libcore.adapter

import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView

/**
 * A RecyclerView adapter whose subclasses give only their data rows; with hasHeader or hasFooter an
 * empty row stands before or after them.
 */
abstract class CommonAdapter(private val hasHeader: Boolean, private val hasFooter: Boolean) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    abstract fun getDataItemCount(): Int

    abstract fun getDataItemViewType(position: Int): Int

    abstract fun onCreateDataViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder

    abstract fun onBindDataViewHolder(holder: RecyclerView.ViewHolder, position: Int)

    private val headerCount get() = if (hasHeader) 1 else 0

    /**
     * With a header, a footer and 3 data rows the count is 1 + 3 + 1 = 5: position 0 is the
     * header, positions 1 to 3 are data 0 to 2, and position 4 is the footer.
     */
    override fun getItemCount(): Int = headerCount + getDataItemCount() + if (hasFooter) 1 else 0

    override fun getItemViewType(position: Int): Int {
        val data = position - headerCount
        return when {
            data < 0 -> TYPE_HEADER
            data >= getDataItemCount() -> TYPE_FOOTER
            else -> getDataItemViewType(data)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
        if (viewType == TYPE_HEADER || viewType == TYPE_FOOTER) object : RecyclerView.ViewHolder(View(parent.context)) {}
        else onCreateDataViewHolder(parent, viewType)

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val data = position - headerCount
        if (data in 0 until getDataItemCount()) onBindDataViewHolder(holder, data)
    }

    private companion object {
        /**
         * These reserved types sit at the bottom of the Int range; a data view type equal to
         * either one would be built as an empty view.
         */
        const val TYPE_HEADER = Int.MIN_VALUE
        const val TYPE_FOOTER = Int.MIN_VALUE + 1
    }
}
