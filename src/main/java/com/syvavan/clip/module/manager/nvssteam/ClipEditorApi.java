/*
 * Declares the clip-editing operations a timeline controller offers: updating a video slot by
 * index, appending clips with trim points, restyling all captions, seeking the preview and
 * converting media files.
 */
package com.syvavan.clip.module.manager.nvssteam;

import app.video.editing.ScaleAndRotateBean;

import com.syvavan.clip.module.bean.SrtConfig;
import com.meicam.sdk.NvsVideoClip;

import java.io.File;
import java.util.Hashtable;

import kotlin.coroutines.Continuation;

public interface ClipEditorApi {

    void updateVideo(int index, String srcPath, long trimIn, long trimOut);

    NvsVideoClip appendVideoClip(String filePath, long trimIn, long trimOut, boolean isMute);

    void updateAllCaption(SrtConfig config, ScaleAndRotateBean bean);

    void preview(long timeMs, boolean freshPlayer);

    /**
     * This has the Java shape of a Kotlin suspend function: the Continuation is resumed with the
     * resulting File, and the Object return is either that result or a suspension marker.
     */
    Object convertMediaFile(String srcPath, String dstPath, Hashtable<String, Object> attrs2, long startTime, long endTime, boolean isAudioOnly, Continuation<? super File> continuation);
}
