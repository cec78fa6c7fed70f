/*
 * Receives the whole text as a String; SrtTextWatcher calls it after each edit.
 */
package app.editor2;

public interface OnTextChangeListener {
    void onTextChanged(String str);
}
