/*
 * Two redraw modes, redrawing and removing, exposed in declaration order through getEntries.
 */
package app.clip.glue;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum RedrawMode {
    REDRAW,
    REMOVE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<RedrawMode> getEntries() {
        return $ENTRIES;
    }
}
