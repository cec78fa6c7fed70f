// Stand-in for the maker's dialog library com.qiwu.app.base.dialog (not served), written from its
// callers: a BaseViewBindDialog whose view fills the screen.
package com.qiwu.app.base.dialog;

import android.content.Context;

import androidx.viewbinding.ViewBinding;

public abstract class BaseViewBindFullDialog<VB extends ViewBinding> extends BaseViewBindDialog<VB> {
    public BaseViewBindFullDialog(Context context) {
        super(context, true);
    }
}
