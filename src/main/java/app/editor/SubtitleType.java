/*
 * Two subtitle types. getEntries returns a list built once from values(), in declaration order.
 */
package app.editor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum SubtitleType {
  SUBTITLE_TEXT,
  SUBTITLE_TILE;

  private static final EnumEntries<SubtitleType> $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries<SubtitleType> getEntries() {
    return $ENTRIES;
  }
}
