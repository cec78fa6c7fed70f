/*
 * Holds the child views of one extraction list row, looked up once by id when the holder is built.
 * Callers read the lateinit fields directly, so each one is usable only if its lookup succeeded.
 */
package app.music.adapter

import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import com.syvavan.clip.module.ModuleResources

class ExtractItemHolder(itemView: View) :
        RecyclerView.ViewHolder(itemView) {

    lateinit var voiceStatusIcon: ImageView

    lateinit var nameText: TextView

    lateinit var checkText: TextView

    lateinit var deleteIcon: ImageView

    lateinit var uploadView: View

    lateinit var contentIcon: ImageView

    lateinit var extractLayout: View

    lateinit var timeText: TextView

    /**
     * Lookups run in order and stop at the first failure. A missing id, or a view of the wrong
     * type, throws and is swallowed here. Every field from that point on stays unset, and reading
     * it throws UninitializedPropertyAccessException.
     */
    init {
        try {
            voiceStatusIcon = itemView.findViewById(ModuleResources.ViewIds.img_voice_status)
            nameText = itemView.findViewById(ModuleResources.ViewIds.text_name)
            checkText = itemView.findViewById(ModuleResources.ViewIds.text_check)
            deleteIcon = itemView.findViewById(ModuleResources.ViewIds.img_delete)
            uploadView = itemView.findViewById(ModuleResources.ViewIds.img_upload)
            contentIcon = itemView.findViewById(ModuleResources.ViewIds.img_content)
            extractLayout = itemView.findViewById(ModuleResources.ViewIds.ll_shipin_tiqu)
            timeText = itemView.findViewById(ModuleResources.ViewIds.text_time)
        } catch (e: Exception) {
            // 布局中缺少视图或类型不符时忽略
        }
    }
}
