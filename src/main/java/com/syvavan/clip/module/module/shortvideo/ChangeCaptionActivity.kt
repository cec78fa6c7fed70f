/*
 * Lets the user edit a list of caption strings and send the edited list back to the caller.
 * initView creates the KeyboardManager and the TextEditAdapter that shares it; both are lateinit,
 * so initView must run before initData or initListener touches them. initData fills the adapter
 * from the "contentList" extra and preselects the "index" item, and the confirm button returns the
 * adapter's current items as the result.
 */
package com.syvavan.clip.module.module.shortvideo

import android.content.Intent
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.viewbinding.ViewBinding
import app.shortvideo.coroutines.CaptionKeyboardListener
import app.shortvideo.coroutines.TextEditAdapter
import com.syvavan.clip.base.BaseActivity
import com.syvavan.clip.module.databinding.ActivityDubchangeCaptionBinding
import com.syvavan.libcore.util.KeyboardManager

class ChangeCaptionActivity : BaseActivity<ActivityDubchangeCaptionBinding>() {

    /**
     * Position to preselect and scroll to; stays INDEX_DEFAULT (0) when the intent has no "index"
     * extra.
     */
    var index = INDEX_DEFAULT

    lateinit var editTextAdapter: TextEditAdapter

    val tag2 = "ChangeCaptionActivity"

    lateinit var keyboardManager:KeyboardManager

    companion object{
        const val INDEX_DEFAULT : Int = 0
    }

    override fun createViewBinding(): ActivityDubchangeCaptionBinding {
        return ActivityDubchangeCaptionBinding.inflate(layoutInflater)
    }

    override fun initData() {
        intent?.let { its->
            index = its.getIntExtra("index", INDEX_DEFAULT)
            val textList = its.getStringArrayListExtra("contentList")
            // With no "contentList" extra the adapter keeps its empty list and the index is never
            // applied to it.
            textList?.let { list->
                editTextAdapter.selectedPosition = index
                editTextAdapter.setDataList(list.toMutableList())
                editTextAdapter.notifyDataSetChanged()
                viewBinding?.rvTextList?.scrollToPosition(editTextAdapter.selectedPosition)
            }
        }
    }

    override fun initListener() {
        // Leaving by the back icon sets no result, so the caller gets no edited list.
        viewBinding?.ivBackIcon?.setOnClickListener {
            finish()
        }
        viewBinding?.btnConfirm?.setOnClickListener {
            val textList = editTextAdapter.getItems()
            val intent = Intent()
            intent.putExtra("contentList", textList.toTypedArray())
            // The caller must check result code 0x2711 to read the edited list under
            // "contentList".
            setResult(0x2711, intent)
            finish()
        }
        // Needs keyboardManager, which initView creates, so it cannot be registered earlier.
        val captionKeyboardListener = CaptionKeyboardListener(this)
        keyboardManager.addOnKeyboardSateListener(captionKeyboardListener)
    }

    override fun initView() {
        keyboardManager = KeyboardManager(this)
        editTextAdapter = TextEditAdapter(keyboardManager)
        viewBinding?.rvTextList?.layoutManager= LinearLayoutManager(activity)
        viewBinding?.rvTextList?.adapter = editTextAdapter
    }
}
