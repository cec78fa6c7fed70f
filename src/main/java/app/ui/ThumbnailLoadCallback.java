/*
 * Bridges an image loader to an RxJava emitter: a loaded drawable is set, on the view's handler,
 * into the ThunderImageView held as the pair's first element, and each callback emits TRUE whether
 * the load worked or not.
 */
package app.ui;

import android.graphics.drawable.Drawable;

import androidx.core.util.Pair;

import com.syvavan.clip.module.view.ImageGeneratorView;
import com.syvavan.imageloader.ThunderImageLoader;
import com.syvavan.imageloader.widget.ThunderImageView;

import io.reactivex.ObservableEmitter;

public final class ThumbnailLoadCallback implements ThunderImageLoader.DrawableLoader {
    public final ImageGeneratorView view;
    public final Pair pair;
    public final ObservableEmitter emitter;

    public ThumbnailLoadCallback(ImageGeneratorView view, Pair pair, ObservableEmitter emitter) {
        this.view = view;
        this.pair = pair;
        this.emitter = emitter;
    }

    @Override
    public final void loaded(final Drawable drawable) {
        view.handler.post(() -> {
            ((ThunderImageView) pair.first).setImageDrawable(drawable);
            emitter.onNext(Boolean.TRUE);
        });
    }

    /**
     * Failure emits straight away on the loader's calling thread without posting, so downstream
     * sees TRUE for both outcomes.
     */
    @Override
    public final void loadFailed() {
        emitter.onNext(Boolean.TRUE);
    }
}
