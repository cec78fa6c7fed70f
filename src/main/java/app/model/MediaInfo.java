/*
 * A read-only view of an item: an enabled flag, a title and a text.
 */
package app.model;

public interface MediaInfo {
    boolean isEnabled();
    String getTitle();
    String getText();
}
