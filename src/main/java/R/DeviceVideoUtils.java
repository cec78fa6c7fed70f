/*
 * Checks whether a file is ultra-high-definition, only on devices whose model equals one fixed
 * string; other devices get false without the file being read.
 */
package R;

import android.os.Build;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsSize;
import com.meicam.sdk.NvsStreamingContext;

public abstract class DeviceVideoUtils {
    public static boolean isUhdVideoOnDevice(String path) {
        if ("5061K_EEA".equals(Build.MODEL)) {
            NvsAVFileInfo aVFileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
            if (aVFileInfo == null) {
                return false;
            }
            // Only file type 0 is checked; any other type, and a missing first video stream, fall
            // through to false.
            if (aVFileInfo.getAVFileType() == 0) {
                NvsSize videoStreamDimension = aVFileInfo.getVideoStreamDimension(0);
                if (videoStreamDimension == null) {
                    return false;
                }
                int height = videoStreamDimension.height;
                int width = videoStreamDimension.width;
                // the shorter side decides
                if (height >= width ? width >= 2160 : height >= 2160) {
                    return true;
                }
            }
        }
        return false;
    }
}
