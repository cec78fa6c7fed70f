// Stand-in for Bugly crash reporting (com.tencent.bugly, a crash-reporting service): logs the start and
// sends nothing.
package com.tencent.bugly.crashreport;

import android.content.Context;
import android.util.Log;

public class CrashReport {
    /**
     * Only logs here and installs nothing; Bugly itself starts catching crashes and uploading
     * them.
     */
    public static void initCrashReport(Context context, String appId, boolean isDebug) {
        Log.i("CrashReport", "crash reporting stand-in: app " + appId + ", nothing is sent");
    }
}
