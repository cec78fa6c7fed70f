/*
 * Runs a deduplication edit screen on top of VideoEditingActivityV2, with a draft fragment shown
 * beside the editor. onCreate makes the view model before super.onCreate, so any overridden hook
 * called during it can already use the view model. initData saves the token, then asks the view
 * model to load the video data once the permission callback fires. onViewReady reacts to the view
 * model's videoLiveData. A success there builds the timeline, loads the draft into the editor and
 * binds it to the fragment. onActivityResult only passes a returned cover path on to the fragment.
 */
package com.syvavan.clip.module.ui.deduplicationedit

import app.shortvideo.coroutines.FunctionObserver

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.ViewModelProvider
import app.landalix.DeduplicationEditFragment
import app.filetransfer.PermissionHelper
import R.ToastUtil
import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.ui.dialog.InsufficientPointsDialog
import com.syvavan.clip.module.ui.dialog.LoadingDialog
import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2
import com.google.gson.Gson
import com.tencent.mmkv.MMKV
import java.io.File
import java.lang.ref.WeakReference

class DeduplicationEditActivity  : VideoEditingActivityV2(){

    /**
     * Assigned in onCreate; reading it before that throws UninitializedPropertyAccessException.
     */
    lateinit var deduplicationEditViewModel: DeduplicationEditViewModel
    private val draftEditor = DeduplicationEditFragment()  //草稿箱容器

    override fun initData() {
        intent?.let {
            val uid = it.getStringExtra("uid")
            val videoPath = it.getStringExtra("videoPath")
            val options = it.getStringExtra("options")
            val token = it.getStringExtra("token")
            val type = it.getIntExtra("type", 0)
            // The token goes both to the module manager and to MMKV under "UserToken", stored as
            // its Gson JSON form, a quoted string.
            token?.let {
                //更新token
                NvModuleManager.changeUserToken(it)
                MMKV.defaultMMKV().encode("UserToken", Gson().toJson(it))
            }
            // Loading starts inside the permission callback, so nothing is requested until that
            // callback runs.
            PermissionHelper.requestImagePermission(this) { granted ->
                //视频地址
                deduplicationEditViewModel.disVideoData(uid, videoPath, options)
                // Type 2 also starts subtitle recognition, and only when a video path was passed.
                if (type == 2) {
                    videoPath?.let { path ->
                        deduplicationEditViewModel.recognitionSubtitle(WeakReference(this),path)
                    }
                }
            }
        }
    }

    override fun onViewReady() {
        val loadingDialog = LoadingDialog(this)
        deduplicationEditViewModel.videoLiveData.observe(this, FunctionObserver {
            when{
                it.isLoading-> {
                    loadingDialog.show()
                }
                it.isSuccess-> {
                    loadingDialog.dismiss()
                    // Null data just leaves the screen unchanged once the dialog has been
                    // dismissed.
                    val cartoonDraft = it.data as CartoonDraft? ?: return@FunctionObserver
                    // The timeline is sized from the draft's ratio before the draft is loaded into
                    // the editor and the fragment.
                    createTimeline(cartoonDraft.ratioWidth, cartoonDraft.ratioHeight)
                    loadCartoonDraft(cartoonDraft)  // 绑定到 VideoEditingActivityV2
                    draftEditor.bindDraft(cartoonDraft)  //草稿箱
                }
                it.isError -> {
                    loadingDialog.dismiss()
                    ToastUtil.showToast("加载数据失败")
                    // This is an exact text match; any other error only shows the toast.
                    if (it.error == "积分不足"){
                        val dialog = InsufficientPointsDialog(this)
                        dialog.show()
                    }
                }
            }
        })
    }

    override fun initView() {
        super.initView()
        showFragment(draftEditor)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        deduplicationEditViewModel = ViewModelProvider(this).get(DeduplicationEditViewModel::class.java)
        super.onCreate(savedInstanceState)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only request code 123456 with RESULT_OK is handled; every other result falls through to
        // the base class alone.
        if (requestCode == 123456 && resultCode == Activity.RESULT_OK){
            try {
                val path = data?.getStringExtra("/app/path")
                // A null, empty or nonexistent path is ignored without any message.
                if (path.isNullOrEmpty() || !File(path).exists()) {
                    return
                }
                draftEditor.updateCover(path)
            }catch (e:Exception){
                e.printStackTrace()
            }
        }

    }

}
