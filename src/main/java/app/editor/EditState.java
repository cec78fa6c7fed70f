/*
 * Three editing states. getEntries returns a list built once from values(), in declaration order.
 */
package app.editor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum EditState {
  IDLE,
  EDIT_SUBTEXT,
  EDIT_HEAD;

  private static final EnumEntries<EditState> $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries<EditState> getEntries() {
    return $ENTRIES;
  }
}
