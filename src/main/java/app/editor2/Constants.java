/*
 * Holds one shared EditorState, created when the class loads.
 */
package app.editor2;

public abstract class Constants {

    public static final EditorState INSTANCE = new EditorState();
}
