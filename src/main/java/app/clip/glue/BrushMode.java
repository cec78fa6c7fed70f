/*
 * Lists two brush modes, drawing and erasing, and getEntries returns them in declaration order as
 * a Kotlin entries list.
 */
package app.clip.glue;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum BrushMode {
    DRAW,
    ERASE;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<BrushMode> getEntries() {
        return $ENTRIES;
    }
}
