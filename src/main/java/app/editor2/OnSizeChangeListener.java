package app.editor2;

public interface OnSizeChangeListener {
    /**
     * Callbacks that carry an index for selecting, changing and confirming a size.
     */
    void onSizeSelected(int index);

    void onSizeChanged(int index);

    void onSizeConfirmed(int index);
}
