/*
 * A bottom popup that lists transition scenes horizontally, preselects the index given as type,
 * and on confirm reports the chosen index and an apply-to-all flag through OnSceneSelectListener.
 * onCreate binds all the views and must run before the click handlers or toggleCheck touch them.
 * Tapping the check row first opens a ConfirmPopup, and the listener passed to that popup wraps
 * toggleCheck.
 */
package com.syvavan.clip.module.widget

import android.app.Activity
import android.graphics.Color
import android.view.View
import android.widget.ImageView
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.editor2.OnSceneSelectListener
import app.editor2.ScenePopupConfirmListener
import app.editor2.ScenePopupHolder
import app.music.adapter.SceneAdapter
import app.transition.TransitionScenes
import com.syvavan.clip.module.ModuleResources
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView

class ScenePopup(val context:Activity,val type:Int,private val listener:OnSceneSelectListener):BottomPopupView(context) {

    private lateinit var recyclerView:RecyclerView
    private var adapter:SceneAdapter?=null
    /**
     * Nothing in this class assigns this field. While it stays NO_POSITION, confirm only dismisses
     * instead of calling the listener. The adapter gets ScenePopupHolder(this), which can reach
     * this public field.
     */
    var selectedIndex = RecyclerView.NO_POSITION

    override fun getImplLayoutId():Int {
        return ModuleResources.layout.popup_scene_new
    }

    override fun onCreate() {
        super.onCreate();
        findViewById<View>(ModuleResources.ViewIds.img_dialog_close).setOnClickListener { view->  onCloseClick(view) }
        checkLayout = findViewById(ModuleResources.ViewIds.ll_check)
        checkImage= findViewById(ModuleResources.ViewIds.img_check)
        checkText=findViewById(ModuleResources.ViewIds.text_check)
        recyclerView = findViewById(ModuleResources.ViewIds.recycler)
        val icons = ArrayList<Int>()
        icons.addAll(TransitionScenes.sceneIcons)
        val names = ArrayList<String>()
        names.addAll(TransitionScenes.sceneNames)
        // The adapter gets copies of the shared scene icon and name lists, so changes made through
        // the adapter do not reach TransitionScenes.
        adapter = SceneAdapter(context,icons,names)
        val layoutManager = LinearLayoutManager(context)
        layoutManager.orientation = LinearLayoutManager.HORIZONTAL
        recyclerView.layoutManager = layoutManager
        recyclerView.adapter = adapter
        adapter?.selectedPosition = type
        adapter?.notifyDataSetChanged()
        // Scrolls two items past the selection, which also brings the following items into view;
        // for example, type 3 scrolls toward position 5.
        recyclerView.smoothScrollToPosition(type+2)
        adapter?.listener=ScenePopupHolder(this)

        findViewById<View>(ModuleResources.ViewIds.text_confirm).setOnClickListener {view->onConfirmClick(view)}

        checkLayout.setOnClickListener {view-> onCheckClick(view)}

    }

    lateinit var checkLayout:View
    lateinit var checkImage:ImageView
    lateinit var checkText:TextView
    var checked = false
    var confirmPopup:ConfirmPopup?=null


    private fun onCloseClick(view:View) {
        dismiss()

    }


    private fun onConfirmClick(view:View) {

        // This method does not dismiss when it reports a selection, so closing is left to the
        // listener.
        if(selectedIndex != RecyclerView.NO_POSITION){
            listener.onSceneSelected(checked,selectedIndex)
        }else{
            dismiss()
        }

    }

    private fun onCheckClick(view:View){
        val listener={toggleCheck()}
        // The confirm popup is created on the first tap and shown again on later taps, so the same
        // instance and the same wrapped listener are reused.
        if(confirmPopup == null){
            confirmPopup = XPopup.Builder(context).asCustom(ConfirmPopup(context,"确认应用到全部？","确认",ScenePopupConfirmListener(this,listener))) as ConfirmPopup
            confirmPopup?.show()
        }else{
            confirmPopup!!.show()
        }

    }

    private fun toggleCheck(){
        // checked starts false and flips on each confirmed toggle, and the image and text colour
        // follow it.
        checked = !checked

        if(checked){
            checkImage.setImageResource(ModuleResources.mipmap.img_circle_check_selector)
            checkText.setTextColor(Color.parseColor("#25C1FF"))
        }else{
            checkImage.setImageResource(ModuleResources.mipmap.img_circle_white_check)
            checkText.setTextColor(Color.parseColor("#DEFFFFFF"))
        }

    }

}
