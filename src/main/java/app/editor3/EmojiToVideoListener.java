package app.editor3;

import app.ui.EmojiToVideoCallback;
import com.syvavan.clip.module.module.emojitovideo.EmojiToVideoActivity;

public final class EmojiToVideoListener implements EmojiToVideoCallback {
    /**
     * Only stores the activity. It declares nothing beyond the constructor.
     */
    public final EmojiToVideoActivity activity;

    public EmojiToVideoListener(EmojiToVideoActivity activity) {
        this.activity = activity;
    }
}
