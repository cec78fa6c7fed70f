/*
 * Sorts CardEmojiData by last-used timestamp in descending order: the second argument's timestamp
 * is compared with the first's.
 */
package app.editor3;

import com.syvavan.clip.module.bean.CardEmojiData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class RecentEmojiOrderComparator implements Comparator {
    @Override
    public final int compare(Object emoji1, Object emoji2) {
        return ComparisonsKt.compareValues(((CardEmojiData) emoji2).getLastUsedTimestamp(), ((CardEmojiData) emoji1).getLastUsedTimestamp());
    }
}
