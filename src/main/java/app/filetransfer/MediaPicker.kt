/*
 * Starts one of three picker activities after a runtime permission request and keeps the caller's
 * result lambda in a field of this singleton. The activities are started with plain startActivity,
 * not for a result, so picker code such as VideoPickerCallback reads the lambda from these fields.
 * Width and height travel as the intent extras "width" and "height". Each field holds only the
 * latest lambda, so a second pick replaces the first one's callback.
 */
package app.filetransfer

import android.content.Context
import android.content.Intent
import android.net.Uri
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.FragmentActivity
import com.syvavan.clip.module.manager.PhotoAndVideoPickerActivity
import com.syvavan.clip.module.manager.PhotoPickerActivity
import com.syvavan.clip.module.manager.VideoPickerActivity

object MediaPicker {
    var imageCallback: ((Uri?) -> Unit)? = null
    var videoCallback: ((Uri?) -> Unit)? = null
    /**
     * Receives the picked Uri and a type code; PhotoPickerCallback passes 2 for a video.
     */
    var imageAndVideoCallback: ((Uri?, Int) -> Unit)? = null
    /**
     * 图片选择
     */
    fun pickImage(
        context: Context,
        width: Int,
        height: Int,
        onPhotoPicked: (Uri?) -> Unit
    ) {
        // The cast requires context to be an AppCompatActivity, or a ClassCastException is thrown
        // before any prompt; the callback is stored only inside this lambda, once PermissionHelper
        // reports a result.
        PermissionHelper.requestImagePermission(context as AppCompatActivity) {
            imageCallback = onPhotoPicked
            val intent = Intent(context, PhotoPickerActivity::class.java)
            intent.putExtra("width", width)
            intent.putExtra("height", height)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * 视频选择
     */
    fun pickVideo(
        context: Context,
        onVideoPicked: (Uri?) -> Unit
    ) {
        PermissionHelper.requestMediaPermissions(context as AppCompatActivity) {
            videoCallback = onVideoPicked
            val intent = Intent(context, VideoPickerActivity::class.java)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }
    }

    /**
     * 图片和视频选择
     */
    fun pickImageAndVideo(
        context: FragmentActivity,
        width: Int,
        height: Int,
        onPhotoAndVideoPicked: (Uri?, type: Int) -> Unit
    ) {
        PermissionHelper.requestImagePermission(context as AppCompatActivity) {
            imageAndVideoCallback = onPhotoAndVideoPicked
            val intent = Intent(context, PhotoAndVideoPickerActivity::class.java)
            intent.putExtra("width", width)
            intent.putExtra("height", height)
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
            context.startActivity(intent)
        }

    }
}
