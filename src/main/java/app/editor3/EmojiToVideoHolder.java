/*
 * Holds one VideoEditingActivityV2 reference in a public final field, set once by the constructor.
 */
package app.editor3;

import com.syvavan.clip.module.ui.videoeditingv2.VideoEditingActivityV2;

/**
 * 持有 EmojiToVideoActivity (a VideoEditingActivityV2) 的引用
 */
public final class EmojiToVideoHolder {
    public final VideoEditingActivityV2 activity;

    public EmojiToVideoHolder(VideoEditingActivityV2 activity) {
        this.activity = activity;
    }
}
