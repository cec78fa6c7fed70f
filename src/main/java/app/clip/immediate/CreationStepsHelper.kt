/*
 * Sets up a horizontal list of four fixed creation steps and marks the given step as selected, all
 * while the helper is being constructed.
 */
package app.clip.immediate

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.bean.CreationStepBean

class CreationStepsHelper(recyclerView: RecyclerView, stepIndex: Int) {

    val adapter = CreationStepAdapter()

    init {
        recyclerView.layoutManager = LinearLayoutManager(
            recyclerView.context, RecyclerView.HORIZONTAL, false
        )
        recyclerView.adapter = adapter
        val data = mutableListOf<CreationStepBean>().also {
            it.add(CreationStepBean(1, "上传短剧"))
            it.add(CreationStepBean(2, "设置角色"))
            it.add(CreationStepBean(3, "生成解说"))
            it.add(CreationStepBean(4, "配音去重"))
        }
        // stepIndex is 1-based: passing 3 selects the third entry, and any value outside 1..4
        // throws IndexOutOfBoundsException.
        data[stepIndex - 1].isSelected = true

        adapter.setDataList(data)
        adapter.notifyDataSetChanged()
    }



}
