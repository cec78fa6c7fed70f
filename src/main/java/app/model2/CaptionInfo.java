/*
 * Caption data: the text, its z order, text and outline styling alongside the previous values, and
 * a TreeMap ordered by Long keys. ScreenUtil.toCaptionInfo fills only text and zValue.
 */
package app.model2;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;

public final class CaptionInfo {
    public String text = null;
    public int zValue = 0;
    /** The style last applied from the text dialog, with the one it replaced. */
    public String textColor = null;
    public String oldTextColor = null;
    public String outLineColor = null;
    public String oldOutLineColor = null;
    public int outLineWidth = 0;
    public int oldOutLineWidth = 0;
    /**
     * Keys must be non-null Long values; a null key throws inside LongKeyComparator.
     */
    public final TreeMap timeMap = new TreeMap(new LongKeyComparator());

    public CaptionInfo() {
        new ArrayList();
        this.timeMap.clear();
    }

    /**
     * The copy keeps text, zValue and the timeMap keys, each mapped to null, while style fields
     * return to their defaults; an entry holding a non-null value throws ClassCastException.
     */
    @Override
    public final Object clone() {
        final CaptionInfo captionInfo = new CaptionInfo();
        captionInfo.text = text;
        captionInfo.zValue = zValue;
        if (!timeMap.entrySet().isEmpty()) {
            Iterator iterator = timeMap.entrySet().iterator();
            while (iterator.hasNext()) {
                Object next = iterator.next();
                Map.Entry entry = (Map.Entry) next;
                Long key = (Long) entry.getKey();
                if (entry.getValue() != null) {
                    throw new ClassCastException();
                }
                if (captionInfo.timeMap != null) {
                    captionInfo.timeMap.put(key, null);
                }
            }
        }
        return captionInfo;
    }
}
