/*
 * Builds directory path strings: a fonts folder under the app's external "workspace" files
 * directory, and a Novels folder inside shared Music storage.
 */
package R

import android.os.Environment
import androidx.fragment.app.FragmentActivity
import java.io.File

object StoragePaths {
    fun getFontsDir(activity: FragmentActivity): String {
        return activity.getExternalFilesDir("workspace")!!.absolutePath + File.separator + "fonts"
    }

    fun getNovelsDir(): String {
        return Environment.getExternalStorageDirectory().absolutePath + File.separator +
                Environment.DIRECTORY_MUSIC + File.separator + "Novels"
    }
}
