/*
 * Three menu actions. getEntries returns a list built once from values(), in declaration order.
 */
package app.editor;

import kotlin.enums.EnumEntries;
import kotlin.enums.EnumEntriesKt;

public enum MenuAction {
  BottomMenu,
  changeSubtitle,
  changeTitle;

  private static final EnumEntries<MenuAction> $ENTRIES = EnumEntriesKt.enumEntries(values());

  public static EnumEntries<MenuAction> getEntries() {
    return $ENTRIES;
  }
}
