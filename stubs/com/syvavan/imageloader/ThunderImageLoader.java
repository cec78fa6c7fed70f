// Stand-in for the maker's image loader library com.syvavan.imageloader (not served), written from its
// callers. Loads images through Glide.
package com.syvavan.imageloader;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.target.CustomTarget;
import com.bumptech.glide.request.transition.Transition;
import com.syvavan.imageloader.transformation.CenterCropRadiusTransformation;

public final class ThunderImageLoader {
    /** Told the drawable once it is loaded, or that the load failed. */
    public interface DrawableLoader {
        void loaded(Drawable drawable);

        void loadFailed();
    }

    private final ImageView view;

    private ThunderImageLoader(ImageView view) {
        this.view = view;
    }

    public static ThunderImageLoader create(ImageView view) {
        return new ThunderImageLoader(view);
    }

    /** Shows url in the view, cropped to the centre, with corners of radius px. */
    public void loadCenterCropRound(String url, int radius) {
        Glide.with(view).load(url)
                .transform(new CenterCropRadiusTransformation(view.getContext(), radius))
                .into(view);
    }

    /** Loads url, cropped to the centre with corners of radius px, and hands the drawable to loader. */
    public static void loadRoundDrawable(Context context, String url, int radius, DrawableLoader loader) {
        Glide.with(context).load(url)
                .transform(new CenterCropRadiusTransformation(context, radius))
                .into(new CustomTarget<Drawable>() {
                    @Override
                    public void onResourceReady(Drawable resource, Transition<? super Drawable> transition) {
                        loader.loaded(resource);
                    }

                    @Override
                    public void onLoadFailed(Drawable errorDrawable) {
                        loader.loadFailed();
                    }

                    @Override
                    public void onLoadCleared(Drawable placeholder) {
                    }
                });
    }
}
