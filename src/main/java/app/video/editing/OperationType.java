/*
 * Names each kind of edit operation, and each constant carries a string value equal to its own
 * name, returned by getValue. Entries are built once from values() for iteration in declaration
 * order.
 */
package app.video.editing;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum OperationType {
    REPAINT("REPAINT"),
    MERGE("MERGE"),
    CAPTION("CAPTION"),
    TITLE("TITLE"),
    FILTERS("FILTERS"),
    SPECIALEFFECTS("SPECIALEFFECTS"),
    TRANSITION("TRANSITION"),
    KEYFRAME("KEYFRAME"),
    MUSIC("MUSIC"),
    VARIABLESPEED("VARIABLESPEED"),
    MASKING("MASKING"),
    BACKGROUND("BACKGROUND"),
    BORDER("BORDER"),
    INDISTINCT("INDISTINCT"),
    MIRROR("MIRROR"),
    REPLACE("REPLACE");
    
    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    /**
     * Set once in the constructor; for every constant it matches name().
     */
    private final String value;

    OperationType(String value) {
        this.value = value;
    }

    public final String getValue() {
        return this.value;
    }

    public static EnumEntries<OperationType> getEntries() {
        return $ENTRIES;
    }
}
