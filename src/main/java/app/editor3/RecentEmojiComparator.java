/*
 * Sorts CardEmojiData by last-used timestamp, newest first: b is compared with a, so 300 sorts
 * before 100.
 */
package app.editor3;

import com.syvavan.clip.module.bean.CardEmojiData;

import java.util.Comparator;

import kotlin.comparisons.ComparisonsKt;

public final class RecentEmojiComparator implements Comparator {
    @Override
    public final int compare(Object a, Object b) {
        return ComparisonsKt.compareValues(((CardEmojiData) b).getLastUsedTimestamp(), ((CardEmojiData) a).getLastUsedTimestamp());
    }
}
