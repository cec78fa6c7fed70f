/*
 * Lists the editing features as constants, with Kotlin-style entries built once from values() so
 * callers can iterate them in declaration order.
 */
package app.editing.callback;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditFeature {
    SUBTITLE,
    TITLE,
    BLUR,
    STICKER,
    FILTER,
    TRANSITION,
    MUSIC,
    SOUND_EFFECT,
    VOICE,
    SPEED,
    CUT,
    SPLIT,
    REVERSE,
    ROTATE,
    CROP,
    Border,
    FRAME_EXTRACTION,
    WIPE_OFF_CAPTION;

    private static final EnumEntries $ENTRIES = EnumEntriesKt.enumEntries(values());

    public static EnumEntries<EditFeature> getEntries() {
        return $ENTRIES;
    }
}
