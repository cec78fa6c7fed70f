/*
 * Has a single abstract method taking a String, so a lambda can implement it.
 */
package app.editor2;

/**
 * 字符串确认监听
 */
public interface OnStringConfirmListener {
    void onConfirm(String str);
}
