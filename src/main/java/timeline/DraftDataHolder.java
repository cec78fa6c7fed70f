/*
 * Creates one process-wide holder of five public lists on the first getInstance call. getInstance
 * is synchronized, so concurrent first calls still share one instance.
 */
package timeline;

import java.util.List;

/**
 * The draft's media lists of the editing session (texts, images, videos, audio and a scratch
 * list); the editor empties them when it closes.
 */
public final class DraftDataHolder {
    private static DraftDataHolder instance;

    /**
     * None of the lists is set here, so each stays null until a caller assigns it.
     */
    public List<Object> textList;
    public List<Object> tempList;
    public List<Object> videoList;
    public List<Object> imageList;
    public List<Object> audioList;

    public static synchronized DraftDataHolder getInstance() {
        if (instance == null) {
            instance = new DraftDataHolder();
        }
        return instance;
    }
}
