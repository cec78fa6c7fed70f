/*
 * Sets up a horizontal RecyclerView that shows four fixed creation steps and marks one of them as
 * selected. currentSelection starts at 1: a value of 3 selects index 2, the third step. A value
 * outside 1 to 4 throws when the list is indexed.
 */
package app.caption

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.bean.CreationStepBean

class CreationStepsHolder(
    recycler: RecyclerView,
    currentSelection: Int,
) {
    val adapter = CreationStepAdapter()

    init {
        recycler.apply {
            this@apply.layoutManager =
                LinearLayoutManager(recycler.context, LinearLayoutManager.HORIZONTAL, false)
            adapter = this@CreationStepsHolder.adapter
            this@CreationStepsHolder.adapter.setDataList(
                mutableListOf<CreationStepBean>().apply creation@{
                    this@creation.add(CreationStepBean(1, "上传解说"))
                    this@creation.add(CreationStepBean(2, "解说二创"))
                    this@creation.add(CreationStepBean(3, "配音"))
                    this@creation.add(CreationStepBean(4, "去重"))
                }.apply step@{
                    this@step[(currentSelection) - 1].isSelected = true
                }
            )
            // A full refresh follows, so that setDataList and the selected flag show up together.
            this@CreationStepsHolder.adapter.notifyDataSetChanged()
        }
    }

}
