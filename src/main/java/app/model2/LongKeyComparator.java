/*
 * Orders Long keys by ascending value; a null on either side throws NullPointerException.
 */
package app.model2;

import java.util.Comparator;

public final class LongKeyComparator implements Comparator<Long> {

    @Override
    public final int compare(final Long lhs, final Long rhs) {
        return lhs.compareTo(rhs);
    }
}
