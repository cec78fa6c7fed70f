/*
 * Exports a timeline to a file through the streaming context, and finds or creates the camera
 * folder on external storage. compileTimeline computes an output height from the timeline's
 * resolution, stops the context, clears and then sets a compile configuration with operating rate
 * turned off, and compiles from time zero to the given duration.
 */
package R;

import android.os.Environment;
import android.util.Log;

import app.model2.AppConfig;

import com.meicam.sdk.NvsStreamingContext;
import com.meicam.sdk.NvsTimeline;
import com.meicam.sdk.NvsVideoResolution;

import java.io.File;
import java.util.Hashtable;

public abstract class TimelineCompiler {
    public static String getCameraDir() {
        int sdkVersion = PathConfig.sdkVersion;
        File file = new File(Environment.getExternalStorageDirectory(), "DCIM/Camera");
        String absolutePath = null;
        // The folder is used if it exists or can be created; otherwise an error is logged and null
        // is returned.
        if (file.exists() || file.mkdirs()) {
            absolutePath = file.getAbsolutePath();
        } else {
            Log.e("R.m", "Failed to create file dir path--->DCIM/Camera");
        }
        if (absolutePath == null) {
            return null;
        }
        System.currentTimeMillis();
        return absolutePath;
    }

    public static void compileTimeline(NvsStreamingContext context, NvsTimeline timeline, String outputPath, long duration) {
        NvsVideoResolution videoRes = timeline.getVideoRes();
        int none = EditorUtils.NONE;
        int resultHeight = EditorUtils.INSTANCE.computeCompileHeight(videoRes.imageWidth, videoRes.imageHeight);
        Log.d("xqz", "resultHeight=" + resultHeight);
        // Nothing is stopped or compiled when the context is null or the output path is empty.
        if (context != null && !outputPath.isEmpty()) {
            context.stop();
            // Clearing first means no earlier configuration carries into this export.
            context.setCompileConfigurations(null);
            AppConfig.getInstance().getClass();
            Hashtable<String, Object> baseConfig = new Hashtable<>();
            AppConfig.getInstance().getClass();
            AppConfig.getInstance().getClass();
            Log.d("ParameterSetting", "compile supportHEVC:false");
            Hashtable<String, Object> compileConfig = new Hashtable<>();
            compileConfig.putAll(baseConfig);
            AppConfig.getInstance().getClass();
            compileConfig.put("use operating rate", Boolean.FALSE);
            context.setCompileConfigurations(compileConfig);
            // -1 means no custom output height is applied
            if (resultHeight != -1) {
                context.setCustomCompileVideoHeight(resultHeight);
                // Both branches export the span from 0 to duration; they differ only in the custom
                // height and the final flag argument.
                context.compileTimeline(timeline, 0L, duration, outputPath, 256, 2, 10272);
            } else {
                context.compileTimeline(timeline, 0L, duration, outputPath, 256, 2, 8224);
            }
        }
    }
}
