/*
 * Runs one media conversion at a time through a lazily created NvsMediaFileConvertor and reports
 * progress, completion and cancellation to a single listener. convertFile or convertMp3 starts a
 * task and records its id and destination. The SDK callbacks then feed back through onProgress and
 * onFinish, which drop events whose task id differs from the current one. Completion or
 * cancelConvert releases the convertor, so the next start builds a fresh one. cancelConvert also
 * deletes the partly written destination file.
 */
package com.syvavan.clip.module.util;

import R.DeviceVideoUtils;
import R.FileUtils2;
import R.Logger;

import android.text.TextUtils;

import com.meicam.sdk.NvsAVFileInfo;
import com.meicam.sdk.NvsMediaFileConvertor;
import com.meicam.sdk.NvsStreamingContext;

import java.io.File;
import java.util.Hashtable;

public class ConvertFileManager implements NvsMediaFileConvertor.MeidaFileConvertorCallback {

    /**
     * Created on the first getInstance call and shared by every caller afterwards.
     */
    private static ConvertFileManager mInstance;
    private NvsMediaFileConvertor mMediaFileConvertor;
    private OnConvertListener mOnConvertListener;
    private String mDestFilePath;
    /**
     * Used to filter SDK callbacks. It is reset to -1 on cancel so that late events from the
     * cancelled task no longer match.
     */
    private long mCurrentTaskId;

    private ConvertFileManager() {

    }

    public static ConvertFileManager getInstance() {
        if (mInstance == null) {
            mInstance = new ConvertFileManager();
        }
        return mInstance;
    }

    /**
     * Nulling the field after release makes the next convert call construct a new convertor and
     * makes cancelConvert a no-op.
     */
    private void finishConvert() {
        if (mMediaFileConvertor != null) {
            mMediaFileConvertor.release();
        }
        mMediaFileConvertor = null;
    }

    private void videoClipConvertComplete(String videoPath, boolean success) {

        // The convertor is released before the listener runs, so a listener that starts another
        // conversion gets a fresh convertor.
        finishConvert();
        if (mOnConvertListener != null) {
            mOnConvertListener.onConvertFinish(videoPath, success);
        }
    }

    /**
     * Returns without notifying anyone when no conversion is active. Otherwise it cancels the
     * task, releases the convertor, deletes the destination file if present, and only then calls
     * onConvertCancel.
     */
    public void cancelConvert() {
        if (mMediaFileConvertor == null) {
            return;
        }
        mMediaFileConvertor.cancelTask(mCurrentTaskId);
        finishConvert();
        mCurrentTaskId = -1;

        if (!TextUtils.isEmpty(mDestFilePath)) {
            File file = new File(mDestFilePath);
            if (file.exists()) {
                file.delete();
            }
        }
        if (mOnConvertListener != null) {
            mOnConvertListener.onConvertCancel();
        }

    }

    public void convertFile(String path, String destFilePath) {
        // A missing source is only logged. The listener receives no callback in this case.
        if (!FileUtils2.fileExist(path)) {
            Logger.error("path===" + path);
            return;
        }
        if (mMediaFileConvertor == null) {
            mMediaFileConvertor = new NvsMediaFileConvertor();
        }
        // Stored so that cancelConvert knows which partial output to delete.
        mDestFilePath = destFilePath;
        mMediaFileConvertor.setMeidaFileConvertorCallback(this, null);
        NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
        // The source duration becomes the conversion end position. It stays 0 when the SDK returns
        // no file info.
        long imageStillDurationMs = 0;
        if (fileInfo != null) {
            imageStillDurationMs = fileInfo.getDuration();
        }
        if (DeviceVideoUtils.isUhdVideoOnDevice(path)) {
            Hashtable<String, Object> attrs2 = new Hashtable<>();
            // For sources the device treats as UHD, the output height is capped at 1080 through
            // the convertor attribute.
            attrs2.put("custom-video-height", 1080);
            mCurrentTaskId = mMediaFileConvertor.convertMeidaFile(path, mDestFilePath, true, 0, imageStillDurationMs, attrs2);
        } else {
            mCurrentTaskId = mMediaFileConvertor.convertMeidaFile(path, mDestFilePath, true, 0, imageStillDurationMs, null);
        }

    }

    public void convertMp3(String path, String destFilePath) {
        if (!FileUtils2.fileExist(path)) {
            Logger.error("path===" + path);
            return;
        }
        if (mMediaFileConvertor == null) {
            mMediaFileConvertor = new NvsMediaFileConvertor();
        }
        mDestFilePath = destFilePath;
        mMediaFileConvertor.setMeidaFileConvertorCallback(this, null);
        NvsAVFileInfo fileInfo = NvsStreamingContext.getInstance().getAVFileInfo(path);
        long imageStillDurationMs = 0;
        if (fileInfo != null) {
            imageStillDurationMs = fileInfo.getDuration();
        }
        boolean isUhd = DeviceVideoUtils.isUhdVideoOnDevice(path);

        Hashtable<String, Object> attrs2 = new Hashtable<>();
        // This attribute drops the video stream, so only audio is written to the destination.
        attrs2.put("convertor-no-video", true);
        if (isUhd) {
            mCurrentTaskId = mMediaFileConvertor.convertMeidaFile(path, mDestFilePath, false, 0, imageStillDurationMs, attrs2);
        } else {
            mCurrentTaskId = mMediaFileConvertor.convertMeidaFile(path, mDestFilePath, false, 0, imageStillDurationMs, attrs2);
        }
    }

    @Override
    public void notifyAudioMuteRage(long taskId, long startTime, long endTime) {

    }

    @Override
    public void onFinish(long taskId, String srcFile, String dstFile, int errorCode) {
        // Finish events for tasks other than the current one are ignored.
        if (mCurrentTaskId != taskId) {
            return;
        }
        // Status 0 counts as success; dstFile is handed on as the output path.
        videoClipConvertComplete(dstFile, errorCode == 0);
    }

    @Override
    public void onProgress(long taskId, float progress) {
        if (mCurrentTaskId != taskId) {
            return;
        }
        if (mOnConvertListener != null) {
            // The fraction is scaled to a percentage, so a progress of 0.25 reaches the listener
            // as 25.
            mOnConvertListener.onConvertProgress(progress * 100f);
        }

    }

    /**
     * Only one listener is held; a later call replaces the earlier one.
     */
    public void setOnConvertListener(OnConvertListener onConvertListener) {
        this.mOnConvertListener = onConvertListener;
    }

    public interface OnConvertListener {
        void onConvertCancel();

        void onConvertFinish(String path, boolean success);

        void onConvertProgress(float progress);
    }

}
