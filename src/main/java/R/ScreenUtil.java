/*
 * Converts sizes drawn against a 375dp-wide design into dp and pixels for the current screen,
 * reads the screen width, and copies an SDK caption into a CaptionInfo. scaleDesignDp does the
 * proportional scaling, dpToPx multiplies its result by display density, and getScreenWidth falls
 * back to dpToPx when no window manager is available.
 */
package R;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.WindowManager;

import app.model2.CaptionInfo;

import com.meicam.sdk.NvsCaption;
import com.meicam.sdk.NvsClipCaption;
import com.meicam.sdk.NvsTimelineCaption;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.regex.Pattern;

public abstract class ScreenUtil {
    public static final int DEFAULT_VALUE = 0;

    static {
        Pattern.compile("https?://img\\.alicdn\\.com.*\\.jpg");
        Pattern.compile(".*img\\.alicdn\\.com.*\\d+x\\d+.*\\.jpg");
    }

    /**
     * Returns the default display's width in raw pixels; without a window manager it returns the
     * pixel size of the full 375dp design width instead.
     */
    public static int getScreenWidth(Context context) {
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager == null) {
            return dpToPx(context, 375.0f);
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        return outMetrics.widthPixels;
    }

    /**
     * Adding 0.5 before truncating rounds positive results to the nearest pixel: with 19.2 dp at
     * density 3, 19.2 × 3 + 0.5 = 58.1 gives 58 px.
     */
    public static int dpToPx(Context context, float dpVal) {
        return (int) ((scaleDesignDp(context, dpVal) * context.getResources().getDisplayMetrics().density) + 0.5f);
    }

    public static float scaleDesignDp(Context context, float dpVal) {
        float designWidth = 375.0f;
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        // Without a window manager the value is divided by density and rounded, not scaled against
        // the design width.
        if (windowManager == null) {
            return (float) ((int) ((dpVal / context.getResources().getDisplayMetrics().density) + 0.5f));
        }
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        // Screen width in dp is rounded to a whole number, the design value is scaled by that
        // width over 375, and the result is rounded half up to two decimals: 1080 px at density 3
        // is 360 dp, so 20 design dp becomes 20 / 375 × 360 = 19.2.
        return new BigDecimal((dpVal / designWidth) * ((float) ((int) ((((float) outMetrics.widthPixels) / context.getResources().getDisplayMetrics().density) + 0.5f))))
                .setScale(2, RoundingMode.HALF_UP)
                .floatValue();
    }

    /**
     * Returns null for a null caption; otherwise only the text and z value are copied, the z value
     * truncated toward zero (2.7 becomes 2), and every other CaptionInfo field keeps its default.
     */
    public static CaptionInfo toCaptionInfo(NvsCaption nvsCaption) {
        CaptionInfo captionInfo = null;
        if (nvsCaption != null) {
            if (nvsCaption instanceof NvsTimelineCaption) {
                ((NvsTimelineCaption) nvsCaption).getInPoint();
                ((NvsTimelineCaption) nvsCaption).getOutPoint();
            } else if (nvsCaption instanceof NvsClipCaption) {
                ((NvsClipCaption) nvsCaption).getInPoint();
                ((NvsClipCaption) nvsCaption).getOutPoint();
            }
            captionInfo = new CaptionInfo();
            captionInfo.text = nvsCaption.getText();
            captionInfo.zValue = (int) nvsCaption.getZValue();
        }
        return captionInfo;
    }
}
