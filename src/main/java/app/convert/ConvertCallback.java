/*
 * Turns conversion events into a StateLiveData result. Progress is only logged, and a successful
 * finish with a non-empty path posts the output File. A failed finish or a cancel posts an error
 * with code -1, and both dismiss the loading indicator.
 */
package app.convert;

import R.Logger;
import R.ToastUtil;

import android.text.TextUtils;

import com.syvavan.clip.module.util.ConvertFileManager;
import com.cynevel.basekotlinui.livedata.StateLiveData;

import java.io.File;

public final class ConvertCallback implements ConvertFileManager.OnConvertListener {
    public final StateLiveData result;

    public ConvertCallback(StateLiveData stateLiveData) {
        result = stateLiveData;
    }

    @Override
    public void onConvertProgress(float v) {
        Logger.debug("progress:" + v);
    }

    @Override
    public void onConvertFinish(String pathPrivate, boolean success) {
        ToastUtil.dismissLoading();
        // A null or empty path counts as failure even when success is true. Only this failure path
        // shows a toast, while a cancel posts its error silently.
        if (!TextUtils.isEmpty(pathPrivate)) {
            if (success) {
                File file = pathPrivate != null ? new File(pathPrivate) : null;
                if (file != null) {
                    result.postSuccess(file);
                } else {
                    result.postError(-1, "提取音频失败");
                }
                return;
            }
        }
        ToastUtil.showToast("提取音频失败");
        result.postError(-1, "提取音频失败");
    }

    @Override
    public void onConvertCancel() {
        ToastUtil.dismissLoading();
        result.postError(-1, "提取音频失败");
    }
}
