package app.editor2;

public interface OnSizeChangeListener {
    /**
     * Callbacks that carry a value: a size selected, a size changing, the alpha changed.
     */
    void onSizeSelected(int index);

    void onSizeChanged(int index);

    void onAlphaChanged(int index);
}
