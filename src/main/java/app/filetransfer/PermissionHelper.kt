/*
 * Wraps PermissionX so that callers ask for storage or media read access and get back a single
 * Boolean. The three request methods only choose a permission list by SDK level: API 33 (TIRAMISU)
 * and up use the granular READ_MEDIA_* permissions. All of them then go through
 * requestPermissions, which wires up the rationale and settings dialogs and reduces the result in
 * onPermissionResult.
 */
package app.filetransfer

import android.Manifest
import android.os.Build
import R.ToastUtil
import androidx.fragment.app.FragmentActivity
import com.permissionx.guolindev.PermissionX
import com.permissionx.guolindev.request.ExplainScope
import com.permissionx.guolindev.request.ForwardScope

object PermissionHelper {
    fun requestStoragePermissions(activity: FragmentActivity, callBack: (Boolean) -> Unit) {
        val permList = mutableListOf<String>()
            // Example: on API 33 the list is just READ_MEDIA_IMAGES; on API 32 it is
            // READ_EXTERNAL_STORAGE plus WRITE_EXTERNAL_STORAGE.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
                permList.apply {
                    add(Manifest.permission.READ_MEDIA_IMAGES)
                }
            } else {
                permList.apply {
                    add(Manifest.permission.READ_EXTERNAL_STORAGE)
                    add(Manifest.permission.WRITE_EXTERNAL_STORAGE)
                }
            }

        requestPermissions(
            permList, activity, callBack
        )
    }

    fun requestImagePermission(activity: FragmentActivity, callBack: (Boolean) -> Unit) {
        val permList = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
            listOf(
                Manifest.permission.READ_MEDIA_IMAGES
            ) else listOf(
            Manifest.permission.READ_EXTERNAL_STORAGE
        )
        requestPermissions(
            permList, activity, callBack
        )
    }

    /**
     * Unlike requestImagePermission, on API 33+ this asks for audio and video as well as images,
     * and all three must be granted for a true result.
     */
    fun requestMediaPermissions(activity: FragmentActivity, callBack: (Boolean) -> Unit) {
        val permList =
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU)
                listOf(
                    Manifest.permission.READ_MEDIA_AUDIO,
                    Manifest.permission.READ_MEDIA_IMAGES,
                    Manifest.permission.READ_MEDIA_VIDEO,
                ) else listOf(
                Manifest.permission.READ_EXTERNAL_STORAGE
            )
        requestPermissions(
            permList, activity, callBack
        )
    }


    fun requestPermissions(
        permissions: List<String>,
        activity: FragmentActivity,
        callBack: (Boolean) -> Unit
    ) {
        PermissionX.init(activity)
            .permissions(
                permissions
            )
            .onExplainRequestReason { scope, deniedList ->
                showExplainDialog(scope, deniedList)
            }
            .onForwardToSettings { scope, deniedList ->
                showSettingsDialog(scope, deniedList)
            }
            .request { allGranted, grantedList, deniedList ->
                onPermissionResult(callBack, allGranted, grantedList, deniedList)
            }
    }

    fun onPermissionResult(
        callBack: (Boolean) -> Unit,
        allGranted: Boolean,
        grantedList: List<String>,
        deniedList: List<String>
    ) {
            // The result depends on allGranted alone: a single denied permission in the list gives
            // false, after a "Permission denied" toast.
            if (allGranted) {
                callBack(true)
            } else {
                ToastUtil.showToast("Permission denied")
                callBack(false)
            }
    }

    fun showExplainDialog(scope: ExplainScope, deniedList: List<String>) {
        scope.showRequestReasonDialog(
            deniedList,
            "Core fundamentals are based on these permissions",
            "OK",
            "Cancel"
        )
    }

    fun showSettingsDialog(scope: ForwardScope, deniedList: List<String>) {
        scope.showForwardToSettingsDialog(
            deniedList,
            "You need to allow necessary permissions in Settings manually",
            "OK",
            "Cancel"
        )
    }

}
