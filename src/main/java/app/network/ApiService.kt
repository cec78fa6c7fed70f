/*
 * Declares the backend's Retrofit endpoints as suspend functions, and most of them return their
 * payload inside a BaseModel envelope that the caller must check. Reads use GET with @Query
 * parameters. Writes and job submissions post form-encoded fields, named one by one or passed as a
 * whole map. The text-to-image and audio-to-text jobs each pair a POST that starts the work with a
 * GET at the same path plus /result, which takes a taskId. Two GETs take a full @Url and return
 * their bodies with no envelope.
 */
package app.network

import com.syvavan.clip.module.bean.OtherMaterialInfo
import com.syvavan.clip.module.bean.VideoContent
import com.syvavan.clip.module.bean.httpbean.AudioToTextResp
import com.syvavan.clip.module.bean.httpbean.AudioToTextResultResp
import com.syvavan.clip.module.bean.httpbean.CheckPointResp
import com.syvavan.clip.module.bean.httpbean.FilmGenResultResp
import com.syvavan.clip.module.bean.httpbean.FilterResp
import com.syvavan.clip.module.bean.httpbean.KeyframesConfigListBean
import com.syvavan.clip.module.bean.httpbean.PosterMaterialResponse
import com.syvavan.clip.module.bean.httpbean.RulesResultResp
import com.syvavan.clip.module.bean.httpbean.SubtitleItem
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResp
import com.syvavan.clip.module.bean.httpbean.Txt2ImgResultResp
import com.syvavan.clip.module.bean.httpbean.UploadTokenResp
import com.syvavan.clip.module.bean.httpbean.WorkInfoResp
import com.syvavan.clip.module.bean.httpbean.WorkTaskResp
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.bean.httpbean.WorksInfoSentences
import com.syvavan.libcore.http.bean.BaseModel
import retrofit2.http.Field
import retrofit2.http.FieldMap
import retrofit2.http.FormUrlEncoded
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.Url

interface ApiService {
    /**
     * The type is sent as a string query parameter here, while fetchKeyframesConfig and
     * fetchUploadToken send an Int.
     */
    @GET("/api/v2/work/point")
    suspend fun fetchWorkPoint(@Query("type") type: String): BaseModel<CheckPointResp>

    @GET("/api/v2/work/list")
    suspend fun fetchWorkList(): BaseModel<WorkInfoResp>

    @GET("/api/v2/work/info")
    suspend fun fetchWorkInfo(@Query("taskId") taskId: String): BaseModel<WorksInfoResp>

    /**
     * Each map entry becomes one form field, so the caller decides which keys the server receives.
     */
    @FormUrlEncoded
    @POST("/api/v2/user/check/point")
    suspend fun checkUserPoint(@FieldMap maps: Map<String, String>): BaseModel<CheckPointResp>

    /**
     * The payload is typed Any, so callers can only rely on the envelope's code and success state.
     */
    @FormUrlEncoded
    @POST("/api/v2/error/log")
    suspend fun reportErrorLog(@Field("logUrl") logUrl: String): BaseModel<Any>

    @GET("/api/v2/video/keyframe/config")
    suspend fun fetchKeyframesConfig(@Query("type") type: Int): BaseModel<KeyframesConfigListBean>

    @FormUrlEncoded
    @POST("/api/v2/ai/txt2img")
    suspend fun createTxt2Img(@FieldMap maps: Map<String, String>): BaseModel<Txt2ImgResp>

    @FormUrlEncoded
    @POST("/api/v2/ai/fill/txt2img")
    suspend fun fillTxt2Img(@FieldMap maps: Map<String, String>): BaseModel<Txt2ImgResp>

    /**
     * This endpoint and submitFilmTaskTts reuse Txt2ImgResp as their response type.
     */
    @FormUrlEncoded
    @POST("/api/v2/film/task/rewrite")
    suspend fun rewriteFilmTask(@FieldMap maps: Map<String, String>): BaseModel<Txt2ImgResp>
    @FormUrlEncoded
    @POST("/api/v2/film/task/tts")
    suspend fun submitFilmTaskTts(@FieldMap maps: Map<String, String>): BaseModel<Txt2ImgResp>

    @FormUrlEncoded
    @POST("/api/v2/tts")
    suspend fun submitTts(
        @Field("content") content: String,
        @Field("voiceType") voiceType: String,
        @Field("volume") volume: String,
        @Field("speed") speed: String,
        @Field("taskId") taskId: String?
    ): BaseModel<WorksInfoSentences>

    @GET("/api/v2/ai/txt2img/result")
    suspend fun fetchTxt2ImgResult(@Query("taskId") taskId: String): BaseModel<Txt2ImgResultResp>

    @GET("/api/v2/ai/fill/txt2img/result")
    suspend fun fetchFillTxt2ImgResult(@Query("taskId") taskId: String): BaseModel<Txt2ImgResultResp>

    @FormUrlEncoded
    @POST("/api/v2/audio/to/text")
    suspend fun audioToText(@FieldMap params: Map<String, String>): BaseModel<AudioToTextResp>

    @GET("/api/v2/audio/to/text/result")
    suspend fun fetchAudioToTextResult(@Query("taskId") taskId: String): BaseModel<AudioToTextResultResp>

    /**
     * A null coverUrl or generateType is likewise left out of the form body.
     */
    @FormUrlEncoded
    @POST("/api/v2/film/gen/work")
    suspend fun submitFilmWork(
        @Field("sentences") sentences: String,
        @Field("coverUrl") coverUrl: String?,
        @Field("generateType") generateType: String?
    ): BaseModel<WorkTaskResp>

    @FormUrlEncoded
    @POST("/api/v2/film/gen/content")
    suspend fun generateFilmContent(@Field("sentences") sentences: String): BaseModel<FilmGenResultResp>

    @GET("/api/v2/video/filter/config")
    suspend fun fetchFilterConfig(): BaseModel<FilterResp>

    @GET("/api/v2/cover/config")
    suspend fun fetchCoverConfig(): BaseModel<PosterMaterialResponse>

    @GET("/api/v2/film/rule/config")
    suspend fun fetchRulesConfig(): BaseModel<RulesResultResp>

    /**
     * ClipConfigRepository calls this endpoint once and caches the result for the rest of the
     * process.
     */
    @GET("/api/v2/video/clip/config")
    suspend fun fetchClipConfig(): BaseModel<OtherMaterialInfo>

    @GET
    suspend fun fetchVideoContent(@Url url: String): VideoContent

    @GET
    suspend fun fetchSubtitles(@Url url: String): List<SubtitleItem>

    /**
     * The ext query parameter is filled from the argument called file.
     */
    @GET("/api/v2/oss/upload/token")
    suspend fun fetchUploadToken(@Query("type") type: Int,@Query("ext") file: String):

            BaseModel<UploadTokenResp>
}
