/*
 * A path check that treats null or empty paths as missing without touching the file system.
 */
package R;

import android.text.TextUtils;

import java.io.File;

public abstract class FileUtils2 {
    /** Whether something (file or folder) stands at path; false for an empty path. */
    public static boolean fileExist(String path) {
        return !TextUtils.isEmpty(path) && new File(path).exists();
    }
}
