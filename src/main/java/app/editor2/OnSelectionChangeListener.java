package app.editor2;

/** Registered on a MyEditText; the edit text reads its holder when the selection changes. */
public interface OnSelectionChangeListener {
}
