// Stand-in for the maker's dialog library com.qiwu.app.base.dialog (not served), written from its
// callers. A dialog over a ViewBinding: at the first show() it calls onCreate(), whose base part makes
// the binding (getRootViewBind()) and puts its root in a window over the whole screen, centred on a
// shadow that a tap closes (the full-screen kind fills the window). getContext() is the context given.
package com.qiwu.app.base.dialog;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;

import androidx.viewbinding.ViewBinding;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseViewBindDialog<VB extends ViewBinding> {
    private final Context context;
    private final boolean fullScreen;
    private final Builder builder = new Builder();
    private final List<DialogInterface.OnDismissListener> dismissListeners = new ArrayList<>();
    private VB viewBinding;
    private Dialog dialog;
    private FrameLayout shadow;
    protected OnDialogConfirmListener<Object> onDialogConfirmListener;

    public BaseViewBindDialog(Context context) {
        this(context, false);
    }

    BaseViewBindDialog(Context context, boolean fullScreen) {
        this.context = context;
        this.fullScreen = fullScreen;
    }

    protected abstract VB getRootViewBind();

    protected abstract void initView();

    protected abstract void initData();

    protected abstract void initEvent();

    /** Makes the binding and puts its root in the window; subclasses fill it after calling this. */
    protected void onCreate() {
        viewBinding = getRootViewBind();
        if (viewBinding == null) {
            return;
        }
        View root = viewBinding.getRoot();
        // Taps inside the dialog's view are not taps outside it.
        root.setClickable(true);
        int size = fullScreen ? ViewGroup.LayoutParams.MATCH_PARENT : ViewGroup.LayoutParams.WRAP_CONTENT;
        shadow.addView(root, new FrameLayout.LayoutParams(size, size, Gravity.CENTER));
    }

    /** Called each time the dialog has been closed. */
    protected void onDismiss() {
    }

    public Context getContext() {
        return context;
    }

    public VB getViewBinding() {
        return viewBinding;
    }

    public Builder getBuilder() {
        return builder;
    }

    @SuppressWarnings("unchecked")
    public void setOnDialogConfirmListener(OnDialogConfirmListener<?> listener) {
        onDialogConfirmListener = (OnDialogConfirmListener<Object>) listener;
    }

    public void addDismissListener(DialogInterface.OnDismissListener listener) {
        dismissListeners.add(listener);
    }

    public void show() {
        // As XPopup's show(), which posts its attach to the window's thread: callable from any thread.
        if (Looper.myLooper() != Looper.getMainLooper()) {
            new Handler(Looper.getMainLooper()).post(this::show);
            return;
        }
        if (dialog == null) {
            dialog = new Dialog(context, android.R.style.Theme_Translucent_NoTitleBar);
            shadow = new FrameLayout(context);
            shadow.setOnClickListener(v -> {
                if (builder.dismissOnTouchOutside) {
                    dismiss();
                }
            });
            dialog.setContentView(shadow, new ViewGroup.LayoutParams(
                    ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
            Window window = dialog.getWindow();
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            window.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            dialog.setOnDismissListener(d -> {
                onDismiss();
                for (DialogInterface.OnDismissListener listener : new ArrayList<>(dismissListeners)) {
                    listener.onDismiss(d);
                }
            });
            onCreate();
        }
        dialog.setCancelable(builder.dismissOnBackPressed);
        shadow.setBackgroundColor(builder.hasShadowBg ? builder.shadowBgColor : Color.TRANSPARENT);
        dialog.show();
    }

    public void dismiss() {
        if (dialog != null && dialog.isShowing()) {
            dialog.dismiss();
        }
    }

    public boolean isShow() {
        return dialog != null && dialog.isShowing();
    }

    /** How the dialog closes and what lies behind it; read at each show(). */
    public static final class Builder {
        boolean dismissOnBackPressed = true;
        boolean dismissOnTouchOutside = true;
        boolean hasShadowBg = true;
        int shadowBgColor = 0x7F000000;

        public Builder dismissOnBackPressed(boolean dismiss) {
            dismissOnBackPressed = dismiss;
            return this;
        }

        public Builder dismissOnTouchOutside(boolean dismiss) {
            dismissOnTouchOutside = dismiss;
            return this;
        }

        public Builder hasShadowBg(boolean has) {
            hasShadowBg = has;
            return this;
        }

        public Builder shadowBgColor(int color) {
            shadowBgColor = color;
            return this;
        }
    }
}
