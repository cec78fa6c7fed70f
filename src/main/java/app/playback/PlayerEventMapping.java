/*
 * Maps each Lifecycle.Event ordinal to a fixed case number, from 1 for ON_DESTROY to 7 for ON_ANY.
 * The map is built once when the class loads, and any ordinal not listed stays 0.
 */
package app.playback;

import androidx.lifecycle.Lifecycle;

// Switch index table for Lifecycle.Event values.
public abstract class PlayerEventMapping {
    public static final int[] $SwitchMap$androidx$lifecycle$Lifecycle$Event;

    static {
        // The array is sized from the enum as loaded at runtime, so every event the library
        // defines has a slot.
        int[] mapping = new int[Lifecycle.Event.values().length];
        // Each assignment has its own catch, so a constant missing at runtime leaves only its slot
        // at 0 instead of failing class loading.
        try {
            mapping[Lifecycle.Event.ON_DESTROY.ordinal()] = 1;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_CREATE.ordinal()] = 2;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_START.ordinal()] = 3;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_RESUME.ordinal()] = 4;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_PAUSE.ordinal()] = 5;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_STOP.ordinal()] = 6;
        } catch (NoSuchFieldError e) {}
        try {
            mapping[Lifecycle.Event.ON_ANY.ordinal()] = 7;
        } catch (NoSuchFieldError e) {}
        $SwitchMap$androidx$lifecycle$Lifecycle$Event = mapping;
    }
}
