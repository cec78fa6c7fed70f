// Stand-in for the Bytedance ad-conversion SDK (an ad service, not rebuilt): init only records that
// the SDK was started, in the log.
package com.bytedance.ads.convert;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.bytedance.ads.convert.config.BDConvertConfig;

public final class BDConvert {
    private BDConvert() {
    }

    public static void init(Context context, BDConvertConfig config, Activity activity) {
        Log.i("BDConvert", "init, log " + config.isEnableLog());
    }
}
