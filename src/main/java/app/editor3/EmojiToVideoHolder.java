package app.editor3;

import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity;

/**
 * 持有 EmojiToVideoActivity 的引用
 */
public final class EmojiToVideoHolder {
    /**
     * Only holds the activity, keeping it reachable as long as this holder is.
     */
    public final EmojiToVideoActivity activity;

    public EmojiToVideoHolder(EmojiToVideoActivity activity) {
        this.activity = activity;
    }
}
