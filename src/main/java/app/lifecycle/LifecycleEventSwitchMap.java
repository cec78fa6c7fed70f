/*
 * Declares an empty abstract class, with no fields or methods.
 */
package app.lifecycle;

public abstract class LifecycleEventSwitchMap {
}
