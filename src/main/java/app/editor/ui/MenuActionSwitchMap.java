/*
 * Declares an empty abstract class, with no fields or methods.
 */
package app.editor.ui;

public abstract class MenuActionSwitchMap {
}
