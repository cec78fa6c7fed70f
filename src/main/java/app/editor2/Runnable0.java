/*
 * No-argument, no-result callback with the same shape as Runnable.
 */
package app.editor2;

public interface Runnable0 {
    void run();
}
