/*
 * Shows short text messages through one Toast reused across calls, and shows or hides a single
 * loading popup. Both showToast overloads share the static toast, so it is built once with the
 * first context that reaches it and later calls only swap its text. showLoading stores the popup
 * in a weak reference that dismissLoading reads and clears; dismissLoading with nothing shown does
 * nothing.
 */
package R;

import android.app.Activity;
import android.content.Context;
import android.os.Looper;
import android.text.TextUtils;
import android.widget.Toast;

import app.core.AppContextHolder;

import com.syvavan.clip.module.BaseApp;
import com.syvavan.libcore.util.FyLoadingPopupView;
import com.syvavan.libcore.util.FyXPopup;

import java.lang.ref.WeakReference;

public abstract class ToastUtil {
    public static Toast toast;
    public static Toast fallbackToast;

    public static void showToast(String msg, final Context context) {
        if (context == null) {
            return;
        }
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        // A thread without a Looper cannot create or show a Toast, so such calls are dropped
        // silently.
        if (Looper.myLooper() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(context, "", Toast.LENGTH_SHORT);
        }
        toast.setText(msg);
        toast.show();
    }

    public static void showToast(String msg) {
        BaseApp app = BaseApp.instance;
        AppContextHolder.getContext();
        if (TextUtils.isEmpty(msg)) {
            return;
        }
        if (Looper.myLooper() == null) {
            return;
        }
        if (toast == null) {
            toast = Toast.makeText(AppContextHolder.getContext(), "", Toast.LENGTH_SHORT);
        }

        toast.setText(msg);
        toast.show();
    }

    public static WeakReference loadingPopupRef;

    public static void showLoading(Activity activity, String str) {
        // The popup cannot be closed by touching outside or pressing back, so it stays until
        // dismissLoading runs.
        FyLoadingPopupView fyLoadingPopupView = new FyXPopup.Builder(activity)
                .setPopupCallback(new TitleColorCallback())
                .dismissOnTouchOutside(false)
                .dismissOnBackPressed(Boolean.valueOf(false))
                .hasShadowBg(false)
                .asLoading(str);
        // Only the latest popup is tracked: a second showLoading replaces the reference, and
        // dismissLoading then closes only the newest one.
        loadingPopupRef = new WeakReference(fyLoadingPopupView);
        ((FyLoadingPopupView) loadingPopupRef.get()).show();
    }

    public static void dismissLoading() {
        if (loadingPopupRef != null && loadingPopupRef.get() != null) {
            ((FyLoadingPopupView) loadingPopupRef.get()).dismiss();
            loadingPopupRef.clear();
        }
    }
}
