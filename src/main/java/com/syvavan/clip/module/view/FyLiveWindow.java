/*
 * A live-window view whose constructors all lead to the three-argument one. That constructor
 * applies an HDR display mode read from the shared Defaults.state.offset. setLiveModel only writes
 * that shared value, so it affects windows constructed afterwards, not existing ones.
 */
package com.syvavan.clip.module.view;

import app.ui.Defaults;

import android.content.Context;
import android.util.AttributeSet;

import com.meicam.sdk.NvsLiveWindow;

/**
 * SDK时间线预览窗
 */
public class FyLiveWindow extends NvsLiveWindow {

    public FyLiveWindow(Context context) {
        this(context, null);
    }

    public FyLiveWindow(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public FyLiveWindow(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        setHDRDisplayMode(Defaults.state.offset);//设置HDR显示模式
    }

    public static void setLiveModel(int liveModel) {
        Defaults.state.offset = liveModel;
    }
}
