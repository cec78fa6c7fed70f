// Stand-in for the maker's dialog library com.qiwu.app.base.dialog (not served): the confirm/cancel
// listener, written from its callers.
package com.qiwu.app.base.dialog;

public interface OnDialogConfirmListener<T> {
    void onConfirm(T t);

    void onCancel();
}
