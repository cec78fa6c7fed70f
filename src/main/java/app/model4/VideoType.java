/*
 * Video categories, each tied to a fixed integer code returned by getValue. The codes run 1 to 5
 * and then jump to 8 for the emoji type, so a code never equals its constant's ordinal; for
 * example TYPE_STORY has ordinal 0 and code 1.
 */
package app.model4;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum VideoType {
    TYPE_STORY(1),
    TYPE_CARTOON(2),
    TYPE_MONTAGE(3),
    TYPE_LOCAL(4),
    TYPE_SECOND_RATION(5),
    TYPE_EMOJI(8);

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());
    private final int value;

    private VideoType(int value) {
        this.value = value;
    }

    public int getValue() {
        return this.value;
    }

    public static EnumEntries<VideoType> getEntries() {
        return $ENTRIES;
    }
}
