/*
 * Takes the picker result and sends the first image to UCrop, cropped to the activity's
 * width:height ratio. The crop is written to a new random-named jpg under the cache directory. If
 * nothing was picked, or the picker is cancelled, a null Uri is delivered back to the activity.
 */
package app.filetransfer;

import android.net.Uri;

import com.syvavan.clip.module.manager.PhotoPickerActivity;
import com.luck.picture.lib.entity.LocalMedia;
import com.luck.picture.lib.interfaces.OnResultCallbackListener;
import com.yalantis.ucrop.UCrop;

import java.io.File;
import java.util.ArrayList;
import java.util.UUID;

import kotlin.collections.CollectionsKt;

public final class PhotoCropCallback implements OnResultCallbackListener<LocalMedia> {

    private final PhotoPickerActivity activity;

    public PhotoCropCallback(PhotoPickerActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onResult(ArrayList<LocalMedia> it) {
        // Only the first picked item is used; any further picks are ignored.
        LocalMedia firstMedia = it != null ? (LocalMedia) CollectionsKt.firstOrNull(it) : null;
        if (firstMedia != null) {
            Uri sourceUri = Uri.parse(firstMedia.getAvailablePath());
            // 裁剪图片输出到 cache
            File cacheFile = new File(activity.getCacheDir(), "photo_crop/" + UUID.randomUUID() + ".jpg");
            // The photo_crop folder is created on first use, since the crop output cannot be
            // written into a missing folder.
            File parentDir = cacheFile.getParentFile();
            if (parentDir != null) {
                parentDir.mkdirs();
            }
            Uri destUri = Uri.fromFile(cacheFile);

            UCrop.Options options = new UCrop.Options();
            options.setHideBottomControls(true);

            // UCrop starts its own activity for result, so the cropped Uri returns through the
            // activity's result handling, not through this callback.
            UCrop.of(sourceUri, destUri)
                    .withAspectRatio(activity.getWidth(), activity.getHeight())
                    .withOptions(options)
                    .start(activity);
        } else {
            activity.deliverResult((Uri) null);
        }
    }

    @Override
    public final void onCancel() {
        activity.deliverResult((Uri) null);
    }
}
