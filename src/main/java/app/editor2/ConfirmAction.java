package app.editor2;

/**
 * What a subtitle popup may be handed to run on confirm; its implementations declare no members.
 */
public interface ConfirmAction {
}
