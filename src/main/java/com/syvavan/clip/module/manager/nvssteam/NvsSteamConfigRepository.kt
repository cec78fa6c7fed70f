/*
 * Keeps per-task subtitle and video layout settings both in memory and in the draft Room database,
 * where each part is stored as a JSON string, and also turns a bundled color list into hex
 * strings. Reads query the database first, then parse the result into the in-memory maps, updating
 * an existing bean in place rather than replacing it, so callers holding that bean see the new
 * values. Each getter returns the map entry even when the stored row is missing or incomplete.
 * Writes update the maps first and then insert or update the row. saveVideoConfig relies on the
 * row that getVideoConfig last loaded into a field, so the order of those calls matters.
 */
package com.syvavan.clip.module.manager.nvssteam

import android.content.Context
import android.graphics.PointF
import android.text.TextUtils
import android.util.Log
import androidx.room.RoomSQLiteQuery
import androidx.room.util.getColumnIndexOrThrow
import androidx.room.util.query
import color.ColorHex
import app.video.editing.ScaleAndRotateBean
import app.subtitle.entity.SubtitleConfigEntity
import app.subtitle.entity.VideoConfigEntity
import app.repository.CartoonDraftRepository
import com.syvavan.clip.module.bean.MultiColorInfo
import com.syvavan.clip.module.bean.SubtitleConfigBean
import com.syvavan.clip.module.bean.VideoBackgroundConfig
import com.syvavan.clip.module.bean.VideoBlurConfig
import com.syvavan.clip.module.bean.VideoConfigBean
import com.syvavan.clip.module.util.GsonUtil
import com.google.gson.reflect.TypeToken
import com.meicam.sdk.NvsColor
import com.meicam.sdk.NvsTimelineCaption
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil
import com.cynevel.lib.utils.SizeUtils
import java.io.BufferedReader
import java.io.InputStreamReader
import kotlinx.coroutines.newSingleThreadContext

object NvsSteamConfigRepository {
    val tag = "NvsSteamManager"
    /**
     * Holds the row found by the most recent getSubtitleConfig call, or null when that call found
     * none; every call overwrites it.
     */
    private var subtitleEntity: SubtitleConfigEntity? = null
    /**
     * Holds the row from the most recent getVideoConfig call or the row saveVideoConfig last
     * updated. saveVideoConfig compares its workId to decide whether to reload, and clears it
     * after an insert.
     */
    private var videoConfigEntity: VideoConfigEntity? = null

    val cache = HashMap<Int, NvsTimelineCaption?>()
    /**
     * Keyed by task id, with null allowed as a key; the getters create or refresh entries, and
     * saveSubtitleConfig replaces them.
     */
    private val subtitleConfigCache = HashMap<String?, SubtitleConfigBean?>()
    /**
     * Filled the same way by getVideoConfig and replaced by saveVideoConfig, which is the only
     * place an entry is ever removed.
     */
    private val videoConfigCache = HashMap<String?, VideoConfigBean?>()
    val dispatcher = newSingleThreadContext("nsvSteamTask")

    /**
     * 保存字幕设置
     *
     * @param config 配置
     */
    fun saveSubtitleConfig(config: SubtitleConfigBean) {
        // The lookup runs before the cache write, so the stored row decides between insert and
        // update, while the cache already holds the new config even if a DAO call later throws.
        val entity = CartoonDraftRepository.getInstance().database
                .subtitleConfigDao().findByWorkId(config.taskId)
        LogUtil.i(tag, "querySubtitleConfig:$entity")
        subtitleConfigCache.put(config.taskId, config)
        if (entity == null) {
            // A new row has a null id and empty strings for both JSON fields, and both fields are
            // filled from config before the insert.
            val newEntity = SubtitleConfigEntity(null, config.taskId, "", "")
            newEntity.subtitle = GsonUtil.toJson(config.subtitle)
            newEntity.head = GsonUtil.toJson(config.head)
            CartoonDraftRepository.getInstance().database.subtitleConfigDao().insert(newEntity)
        } else {
            // The entity that was read is changed in place and passed to update, so the fields the
            // code does not touch keep the values that were read.
            entity.subtitle = GsonUtil.toJson(config.subtitle)
            entity.head = GsonUtil.toJson(config.head)
            CartoonDraftRepository.getInstance().database.subtitleConfigDao().update(entity)
        }
    }

    /**
     * 查询字幕设置
     *
     * @param taskId 任务ID
     * @return 配置信息
     */
    fun getSubtitleConfig(taskId: String?): SubtitleConfigBean? {
        // The row is read again on every call, and the cache is refreshed only when both JSON
        // columns are non-empty.
        subtitleEntity = CartoonDraftRepository.getInstance().database
                .subtitleConfigDao().findByWorkId(taskId)
        if (subtitleEntity != null
                && !TextUtils.isEmpty(subtitleEntity!!.subtitle) && !TextUtils.isEmpty(subtitleEntity!!.head)) {
            try {
                // When the task already has a bean, it is changed in place so references handed
                // out earlier stay current; otherwise a new bean is stored under the row's workId.
                if (subtitleConfigCache.get(taskId) == null) {
                    subtitleConfigCache[subtitleEntity!!.workId!!] = SubtitleConfigBean(subtitleEntity!!.workId!!,
                            GsonUtil.fromJson<ScaleAndRotateBean?>(subtitleEntity!!.subtitle, ScaleAndRotateBean::class.java),
                            GsonUtil.fromJson<ScaleAndRotateBean?>(subtitleEntity!!.head, ScaleAndRotateBean::class.java))
                } else {
                    subtitleConfigCache[taskId]?.subtitle = GsonUtil.fromJson<ScaleAndRotateBean?>(subtitleEntity!!.subtitle, ScaleAndRotateBean::class.java)
                    subtitleConfigCache[taskId]?.head = GsonUtil.fromJson<ScaleAndRotateBean?>(subtitleEntity!!.head, ScaleAndRotateBean::class.java)
                }
            } catch (e: Exception) {
                // A parse failure is only printed, and the cache keeps what it held, which may be
                // half-updated if the subtitle parsed but the head did not.
                e.printStackTrace()
            }
        }
        // Returns the cached value even when no row exists or a column is empty, so a config saved
        // earlier in this process still comes back; it is null only if the task was never cached.
        return subtitleConfigCache[taskId]
    }

    /**
     * 查询视频配置
     *
     * @param taskId 任务ID
     * @return 配置信息
     */
    fun getVideoConfig(taskId: String?): VideoConfigBean? {
        // The query is built by hand with Room's query and cursor helpers, and only the first
        // matching row is read.
        val query = RoomSQLiteQuery.acquire("SELECT * FROM VideoConfigEntity_table where workId=? ", 1)
        if (taskId == null) {
            // Under SQL rules workId=NULL matches no row, so a null taskId yields no entity and
            // leaves the cache unchanged.
            query.bindNull(1)
        } else {
            query.bindString(1, taskId)
        }
        val database = CartoonDraftRepository.getInstance().database
        // Throws if the calling thread is inside a suspending Room transaction.
        database.assertNotSuspendingTransaction()
        var entity: VideoConfigEntity? = null
        val cursor = query(database, query, false, null)
        try {
            // Each column lookup throws if that column is missing from the result, before any row
            // is read.
            val workIdIndex = getColumnIndexOrThrow(cursor, "workId")
            val blurConfigIndex = getColumnIndexOrThrow(cursor, "blurConfig")
            val backgroundConfigIndex = getColumnIndexOrThrow(cursor, "backgroundConfig")
            val idIndex = getColumnIndexOrThrow(cursor, "id")
            if (cursor.moveToFirst()) {
                entity = VideoConfigEntity(
                        if (cursor.isNull(workIdIndex)) null else cursor.getString(workIdIndex),
                        if (cursor.isNull(blurConfigIndex)) null else cursor.getString(blurConfigIndex),
                        if (cursor.isNull(backgroundConfigIndex)) null else cursor.getString(backgroundConfigIndex))
                // The row's id column is stored in the entity's layer property.
                entity.layer = if (cursor.isNull(idIndex)) null else cursor.getInt(idIndex)
            }
        } finally {
            // The cursor and the pooled query are released even when reading throws.
            cursor.close()
            query.release()
        }
        // The field is set even when no row was found, and saveVideoConfig reads it right after
        // calling this method.
        videoConfigEntity = entity
        LogUtil.i(tag, "getVideoConfig:$videoConfigEntity")
        if (videoConfigEntity != null
                && !TextUtils.isEmpty(videoConfigEntity!!.blurConfig) && !TextUtils.isEmpty(videoConfigEntity!!.backgroundConfig)) {
            try {
                // As in getSubtitleConfig, an existing bean is updated in place and a new one is
                // made only when the task has none; here the key is taskId itself.
                if (videoConfigCache[taskId] == null) {
                    videoConfigCache[taskId] = VideoConfigBean(
                            taskId,
                            GsonUtil.fromJson<VideoBlurConfig?>(videoConfigEntity!!.blurConfig, VideoBlurConfig::class.java),
                            GsonUtil.fromJson<VideoBackgroundConfig?>(videoConfigEntity!!.backgroundConfig, VideoBackgroundConfig::class.java))
                } else {
                    videoConfigCache[taskId]?.workId = taskId
                    videoConfigCache[taskId]?.blurConfig = GsonUtil.fromJson<VideoBlurConfig?>(videoConfigEntity!!.blurConfig, VideoBlurConfig::class.java)
                    videoConfigCache[taskId]?.backgroundConfig = GsonUtil.fromJson<VideoBackgroundConfig?>(videoConfigEntity!!.backgroundConfig, VideoBackgroundConfig::class.java)
                }
            } catch (e: Exception) {
                // A parse failure is only printed, and the cached bean may be left with some
                // fields updated.
                e.printStackTrace()
            }
        }
        LogUtil.i(tag, "getVideoConfig:$videoConfigCache")
        return videoConfigCache[taskId]
    }

    /**
     * 获取或创建字幕配置
     *
     * @param taskId 任务ID
     * @return 字幕配置
     */
    fun getOrCreateSubtitleConfig(taskId: String): SubtitleConfigBean {
        // Only reads the cache, so a newly built config is returned but not stored: two calls for
        // an uncached task give two separate beans until saveSubtitleConfig caches one.
        var config = subtitleConfigCache[taskId]
        if (config == null) {
            config = SubtitleConfigBean(taskId,
                    createDefaultSubtitle(),
                    createDefaultHead())
        } else {
            // A cached bean that lacks a part gets the default filled in place, so the cache sees
            // the change.
            if (config.subtitle == null) {
                config.subtitle = createDefaultSubtitle()
            }
            if (config.head == null) {
                config.head = createDefaultHead()
            }
        }
        return config
    }

    /**
     * 获取颜色列表
     *
     * @return 颜色列表
     */
    @JvmStatic
    fun loadColorAxisList(): List<MultiColorInfo> {
        // A null context gives null and an unopenable file gives an empty string, and both return
        // an empty list here.
        val listStr = readAssetJsonFile(Global.getContext(), "background/colorAxis.json")
        if (TextUtils.isEmpty(listStr)) {
            return emptyList()
        }
        val list = GsonUtil.fromJson<List<MultiColorInfo>>(listStr, TypeToken.getParameterized(List::class.java, MultiColorInfo::class.java).type)!!
        for (info in list) {
            // Alpha is fixed at 1.0, so the alpha component always becomes 255.
            val color = NvsColor(info.r, info.g, info.b, 1.0f)
            // 按 ARGB 顺序换算为 0~255
            val components = intArrayOf(255, 255, 255, 255)
            // Each channel is scaled to 0..255 and rounded half up, for example r = 0.5 gives
            // floor(127.5 + 0.5) = 128.
            val red = Math.floor(color.r * 255.0f + 0.5).toInt()
            val green = Math.floor(color.g * 255.0f + 0.5).toInt()
            val blue = Math.floor(color.b * 255.0f + 0.5).toInt()
            components[0] = Math.floor(color.a * 255.0f + 0.5).toInt()
            components[1] = red
            components[2] = green
            components[3] = blue
            // Clamping keeps the table indexes below in range when a channel is outside 0..1, for
            // example r = 1.2 gives 306, which is clamped to 255.
            for (i in 0 until 4) {
                val value = components[i]
                if (value < 0) {
                    components[i] = 0
                } else if (value > 255) {
                    components[i] = 255
                }
            }
            // 拼成 #AARRGGBB 字符串
            var hex = "#"
            for (i in 0 until 4) {
                val value = components[i]
                // Each component adds two table characters, high nibble then low: 128 uses indexes
                // 8 and 0, and 255 uses 15 and 15, so the result is nine characters including the
                // #.
                hex = hex + ColorHex.HEX_DIGITS[value / 16] + ColorHex.HEX_DIGITS[value % 16]
            }
            // The string is written back into each parsed item, so the returned list carries both
            // the float channels and the hex value.
            info.mStringValue = hex
        }
        return list
    }

    /**
     * 读取 assets 下的 json 文件
     *
     * @return 文件内容，无法打开时为 null
     */
    private fun readAssetJsonFile(context: Context?, fileName: String): String? {
        // A null context or empty name returns null; a read failure is logged and whatever was
        // read so far is returned, which may be empty.
        if (context == null || TextUtils.isEmpty(fileName)) {
            return null
        }
        val builder = StringBuilder()
        var reader: BufferedReader? = null
        try {
            val stream = context.assets.open(fileName) ?: return null
            reader = BufferedReader(InputStreamReader(stream, "UTF-8"))
            var line = reader.readLine()
            while (line != null) {
                // Lines are joined without their line breaks, which leaves JSON content intact.
                builder.append(line)
                line = reader.readLine()
            }
        } catch (e: Exception) {
            Log.e("ParseJsonFile", "fail to read json$fileName", e)
        } finally {
            if (reader != null) {
                try {
                    // Closing the reader also closes the asset stream, and a close failure is only
                    // logged.
                    reader.close()
                } catch (e: Exception) {
                    Log.e("ParseJsonFile", "fail to close bufferedReader", e)
                }
            }
        }
        return builder.toString()
    }

    /**
     * 创建默认字幕位置
     *
     * @return 字幕位置
     */
    fun createDefaultSubtitle(): ScaleAndRotateBean {
        val mTranslationY: Float
        val resolutionWidth: Int = NvsSteamManager.getInstance().resolutionWidth
        val resolutionHeight: Int = NvsSteamManager.getInstance().resolutionHeight
        val padding = SizeUtils.dp2px(100f)
        mTranslationY = if (resolutionWidth == resolutionHeight) { //方屏
            (resolutionHeight * 0.5f - padding * 0.5).toFloat()
        } else if (resolutionWidth >= resolutionHeight) { //横屏
            resolutionHeight * 0.5f
        } else { //竖屏
            (resolutionHeight * 0.5f - padding * 0.4).toFloat()
        }
        LogUtil.i(tag, " minSubTitleTranslateY = $mTranslationY")
        // The default subtitle offset returned is (0, -300).
        return ScaleAndRotateBean(PointF(0f, -300f))
    }

    /**
     * Gives the default head position (0, 300), the mirror of the default subtitle offset, which
     * getOrCreateSubtitleConfig uses when a head is missing.
     */
    private fun createDefaultHead(): ScaleAndRotateBean {
        val resolutionWidth: Int = NvsSteamManager.getInstance().resolutionWidth
        val resolutionHeight: Int = NvsSteamManager.getInstance().resolutionHeight
        val padding = SizeUtils.dp2px(100f)
        return ScaleAndRotateBean(PointF(0f, 300f))
    }


    /**
     * Caches config, then writes it as JSON, either as a new row or over the row loaded for its
     * workId; config.workId must be non-null, or the first !! throws before anything is cached.
     * For a task with no row, the reload finds nothing, the row is inserted and the field cleared,
     * so the next save reloads that row and updates it, and later saves for the same task skip the
     * reload.
     */
    fun saveVideoConfig(config: VideoConfigBean) {
        LogUtil.i(tag, "saveVideoConfig:$config")
        videoConfigCache[config.workId!!] = config
        // The row for this workId is reloaded unless the entity left by the last getVideoConfig
        // call already belongs to it; the cache entry is set aside so the reload leaves config as it is.
        if (videoConfigEntity?.workId != config.workId) {
            videoConfigCache.remove(config.workId)
            getVideoConfig(config.workId)
            videoConfigCache[config.workId!!] = config
        }
        if (videoConfigEntity == null) {
            videoConfigEntity = VideoConfigEntity(config.workId, "", "")
            videoConfigEntity?.workId = config.workId
            videoConfigEntity?.blurConfig = GsonUtil.toJson(config.blurConfig)
            videoConfigEntity?.backgroundConfig = GsonUtil.toJson(config.backgroundConfig)
            CartoonDraftRepository.getInstance().database.videoConfigDao().insert(videoConfigEntity!!)
            // Cleared so the next save reloads the inserted row instead of reusing this entity,
            // whose layer was never set from the row's id.
            videoConfigEntity = null
        } else {
            // The entity from the reload, or the one left by the previous save for this task, gets
            // the new JSON and is passed to update.
            videoConfigEntity?.workId = config.workId
            videoConfigEntity?.blurConfig = GsonUtil.toJson(config.blurConfig)
            videoConfigEntity?.backgroundConfig = GsonUtil.toJson(config.backgroundConfig)
            CartoonDraftRepository.getInstance().database.videoConfigDao().update(videoConfigEntity!!)
        }
    }
}
