/*
 * Keeps a fixed reference to one CaptionEditor, set once at construction.
 */
package app.caption;

public final class CaptionHolder {
    public final CaptionEditor editor;
    public CaptionHolder(CaptionEditor editor) {
        this.editor = editor;
    }
}
