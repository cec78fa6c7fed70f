/*
 * Configures a video clip's background through its property video effect, choosing solid colour,
 * image or blur from the BackgroundInfo mode, then resetting the effect's scale, translation and
 * rotation.
 */
package R;

import android.text.TextUtils;
import android.util.Log;

import app.model2.BackgroundInfo;

import com.meicam.sdk.NvsColor;
import com.meicam.sdk.NvsVideoClip;
import com.meicam.sdk.NvsVideoFx;
import com.cynevel.lib.utils.LogUtil;

import java.util.ArrayList;

public abstract class TimelineBackground {
    public static final int DEFAULT_MODE = 0;

    static {
        new ArrayList<>();
    }

    public static void applyBackground(NvsVideoClip nvsVideoClip, BackgroundInfo info) {
        int mode = info.mode;
        nvsVideoClip.enablePropertyVideoFx(true);
        NvsVideoFx bgFx = nvsVideoClip.getPropertyVideoFx();
        // When the clip yields no property effect, the method logs and returns without changing
        // anything, including the transform reset below.
        if (bgFx == null) {
            LogUtil.i("TimelineUtil" , "bgFx is null");
            return;
        }
        // A mode other than 0, 1 or 2, such as BackgroundInfo's default of -1, leaves the
        // background settings as they were and only gets the transform reset.
        switch (mode) {
            case 0:
                bgFx.setMenuVal("Background Mode", "Color Solid");
                bgFx.setStringVal("Background Image", "");
                bgFx.setColorVal("Background Color", app.subtitle.CaptionFactory.toNvsColor(info.color));
                break;
            case 1:
                // A null or empty image path falls back to solid colour with an all-zero colour
                // instead of an image.
                if (!TextUtils.isEmpty(info.imagePath)) {
                    bgFx.setMenuVal("Background Mode", "Image File");
                    bgFx.setStringVal("Background Image", info.imagePath);
                } else {
                    bgFx.setMenuVal("Background Mode", "Color Solid");
                    bgFx.setColorVal("Background Color", new NvsColor(0, 0, 0, 0));
                }
                break;
            case 2:
                bgFx.setMenuVal("Background Mode", "Blur");
                bgFx.setBooleanVal("Background Blur New Mode Enable", true);
                Log.d("TimelineUtil", "backGroundInfo.getValue()=" + info.blurRadius);
                bgFx.setFloatVal("Background Blur Radius", (double) info.blurRadius);
                break;
        }

        // These resets run for every mode that reached the switch, so any earlier scale, offset or
        // rotation on the property effect is undone on each call.
        bgFx.setFloatVal("Scale X", 1.0f);
        bgFx.setFloatVal("Scale Y", 1.0f);
        bgFx.setFloatVal("Trans X", 0.0f);
        bgFx.setFloatVal("Trans Y", 0.0f);
        bgFx.setFloatVal("Rotation", 0.0f);
    }
}
