/*
 * Holds one ScrollOffset, created when the class loads and shared by every reader.
 */
package app.ui;

public abstract class Defaults {
    public static final ScrollOffset state = new ScrollOffset();
}
