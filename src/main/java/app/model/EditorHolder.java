/*
 * Keeps a fixed reference to one NewRedrawFragment, set once at construction.
 */
package app.model;

public final class EditorHolder {
    public final NewRedrawFragment state;
    public EditorHolder(NewRedrawFragment state) {
        this.state = state;
    }
}
