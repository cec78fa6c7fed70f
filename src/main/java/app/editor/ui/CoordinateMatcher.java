/*
 * Tests whether a point at float x and y coordinates matches.
 */
package app.editor.ui;

public interface CoordinateMatcher {

    boolean matches(float x, float y);
}
