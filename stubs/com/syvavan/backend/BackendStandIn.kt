// Stand-in for the backend service (the AI video service behind app.network.ApiService, /api/v2/...) and for
// its cloud file store: a local server (okhttp's MockWebServer on 127.0.0.1) that keeps state per task and
// computes each answer from the request. Its configs come from the JSON files in data/ beside it.
package com.syvavan.backend

import com.google.gson.Gson
import com.google.gson.JsonArray
import com.google.gson.JsonElement
import com.google.gson.JsonNull
import com.google.gson.JsonObject
import com.google.gson.JsonParser
import okhttp3.HttpUrl
import okhttp3.HttpUrl.Companion.toHttpUrlOrNull
import okhttp3.mockwebserver.Dispatcher
import okhttp3.mockwebserver.MockResponse
import okhttp3.mockwebserver.MockWebServer
import okhttp3.mockwebserver.RecordedRequest
import okio.Buffer
import java.net.InetAddress
import java.net.URLDecoder
import java.security.MessageDigest
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.UUID
import java.util.concurrent.ConcurrentHashMap

/**
 * The backend stand-in. start() it, point NetRequest's base address at url(), shutdown() at the end.
 * A job (rewrite, dubbing, picture, subtitles) reports its running status for [pollsPerStep] polls of its
 * status endpoint, then its result.
 *
 * The point checks (/work/point, /user/check/point) answer as for a user who has paid nothing; only
 * [grantPoints], called by a test itself, gives the user a membership and a balance. The paid jobs the app
 * leaves to the service to check (rewrite, audio to text, creating a work: [PAID]) refuse such a user with
 * "积分不足", as the point check would answer.
 *
 * A work (/film/gen/work, or [createWork] as the app's host would) is answered by /work/info with what the
 * editor builds from, for its generateType: a picture per sentence (made from its text, in the work's
 * ratio), its sentences' speech (types 1, 3, 4 and 8 are spoken at once, as the service makes them) and
 * subtitles, the whole narration (mp3Url), the videos it was given (videoMixList), its title and cover.
 */
class BackendStandIn @JvmOverloads constructor(private val pollsPerStep: Int = 1) {

    companion object {
        /** The envelope code of a successful answer. */
        const val SUCCESS = "200"
        const val BUCKET = "clip-upload"
        private const val DATA = "com/syvavan/backend/data/"
        private const val NO_MEMBERSHIP = 1
        private const val NO_POINTS = 2
        private val PAID = setOf("POST /api/v2/film/task/rewrite", "POST /api/v2/audio/to/text", "POST /api/v2/film/gen/work")
    }

    private class ApiError(val code: String, message: String) : Exception(message)

    private class StoredFile(val bytes: ByteArray, val contentType: String)

    private class Sentence(
        val speakId: String, val text: String, var start: Long, var end: Long,
        val isVoiceover: Boolean, val index: Int, val nickName: String?
    ) {
        var textRewrite: String? = null
        var audioUrl: String? = null
        var addition: JsonObject? = null
    }

    private enum class Kind { WORK, PICTURE, SUBTITLES }

    private class Task(val id: String, val kind: Kind) {
        val created = System.currentTimeMillis()
        var status = 0
        var pollsLeft = 0
        var finish: (() -> Unit)? = null

        // works
        var generateType = 5
        var modelId: String? = null
        var ratioId = 0
        var coverUrl = ""
        var title = ""
        var videoMix = JsonArray()
        var options: JsonElement = JsonNull.INSTANCE
        val sentences = mutableListOf<Sentence>()

        // pictures and subtitles
        var resultUrl: String? = null
    }

    private val server = MockWebServer()
    private val gson = Gson()
    private val tasks = LinkedHashMap<String, Task>()
    private val files = ConcurrentHashMap<String, StoredFile>()
    private val issuedKeys = HashSet<String>()
    private val logs = mutableListOf<String>()
    private val served = HashMap<String, Int>()
    private var member = false
    private var balance = 0
    private lateinit var base: String
    private lateinit var service: JsonObject

    fun start() {
        server.dispatcher = object : Dispatcher() {
            override fun dispatch(request: RecordedRequest): MockResponse = answer(request)
        }
        server.start(InetAddress.getByName("127.0.0.1"), 0)
        base = "http://127.0.0.1:${server.port}"
        service = data("service.json")
    }

    fun shutdown() = server.shutdown()

    /** The base address, ending in "/" (as Retrofit wants it). */
    fun url(): String = "$base/"

    /** Gives the user a membership and [points] more points. Nothing in the app calls this: tests do. */
    @Synchronized
    fun grantPoints(points: Int) {
        member = true
        balance += points
    }

    /** Takes the membership and balance back, as for a user who has paid nothing. Tests call this. */
    @Synchronized
    fun revokePoints() {
        member = false
        balance = 0
    }

    /** Makes a work from [fields] (the form of /film/gen/work) and answers its taskId. */
    @Synchronized
    fun createWork(fields: Map<String, String>): String = newFilmWork(fields).id

    /**
     * Makes the translated subtitles of a video translation over its translated [audio] (lines of about 3 s
     * spread over its length, as the service hands them to the app's host with the translated audio), stored
     * as the subtitle list (start_time, end_time in ms, text) the app fetches; answers their address.
     */
    @Synchronized
    fun createTranslation(audio: ByteArray): String {
        val length = MediaFiles.audioDurationMs(audio) ?: throw IllegalArgumentException("unsupported audio")
        val result = JsonArray().apply {
            lines(length, "Translated line").forEach { (start, end, text) ->
                add(JsonObject().apply {
                    addProperty("start_time", start)
                    addProperty("end_time", end)
                    addProperty("text", text)
                })
            }
        }
        val path = "files/translation/${UUID.randomUUID()}.json"
        files[path] = StoredFile(gson.toJson(result).toByteArray(), "application/json; charset=utf-8")
        return "$base/$path"
    }

    /** How many requests asked for [path] (e.g. "/api/v2/work/info"). */
    @Synchronized
    fun requestCount(path: String): Int = served[path] ?: 0

    /** The log addresses reported through /error/log, in order. */
    @Synchronized
    fun reportedLogs(): List<String> = logs.toList()

    // ---------------------------------------------------------------- routing

    @Synchronized
    private fun answer(request: RecordedRequest): MockResponse {
        val url = request.requestUrl ?: return MockResponse().setResponseCode(400)
        val path = url.encodedPath
        val form = if (request.method == "POST") form(request.body.readUtf8()) else emptyMap()
        fun query(name: String) = url.queryParameter(name)
        served[path] = (served[path] ?: 0) + 1
        return try {
            val route = "${request.method} $path"
            if (route in PAID && !pointCheck(price(null)).get("canGen").asBoolean) throw ApiError("402", "积分不足")
            when (route) {
                "GET /api/v2/work/point" -> ok(pointCheck(price(query("type"))))
                "POST /api/v2/user/check/point" ->
                    ok(pointCheck(form["point"]?.toIntOrNull() ?: price(form["type"])))
                "GET /api/v2/work/list" -> ok(workList())
                "GET /api/v2/work/info" -> ok(JsonObject().apply { add("info", workInfo(polled(query("taskId"), Kind.WORK))) })
                "POST /api/v2/error/log" -> ok(errorLog(form))
                "GET /api/v2/video/keyframe/config" -> ok(keyframes(query("type")))
                "GET /api/v2/video/filter/config" -> ok(data("filter.json"))
                "GET /api/v2/cover/config" -> ok(data("cover.json"))
                "GET /api/v2/film/rule/config" -> ok(data("rules.json"))
                "GET /api/v2/video/clip/config" -> ok(data("clip.json"))
                "POST /api/v2/ai/txt2img" -> ok(taskIdOf(createPicture(form)))
                "POST /api/v2/ai/fill/txt2img" -> ok(taskIdOf(createFill(form)))
                "GET /api/v2/ai/txt2img/result", "GET /api/v2/ai/fill/txt2img/result" ->
                    ok(pictureResult(polled(query("taskId"), Kind.PICTURE)))
                "POST /api/v2/film/task/rewrite" -> ok(taskIdOf(rewrite(form)))
                "POST /api/v2/film/task/tts" -> ok(taskIdOf(dubWork(form)))
                "POST /api/v2/tts" -> ok(tts(form))
                "POST /api/v2/audio/to/text" -> ok(taskIdOf(audioToText(form)))
                "GET /api/v2/audio/to/text/result" -> ok(subtitlesResult(polled(query("taskId"), Kind.SUBTITLES)))
                "POST /api/v2/film/gen/work" -> ok(taskIdOf(newFilmWork(form)))
                "POST /api/v2/film/gen/content" -> ok(narration(form))
                "GET /api/v2/oss/upload/token" -> ok(uploadToken(query("type"), query("ext")))
                else -> when (request.method) {
                    "PUT" -> upload(url, request.body)
                    "GET" -> serveFile(url)
                    // (the app checks that a file's address answers before it uses it): the GET's status, no body
                    "HEAD" -> MockResponse().apply { status = serveFile(url).status }
                    else -> MockResponse().setResponseCode(405)
                }
            }
        } catch (e: ApiError) {
            envelope(e.code, e.message ?: "", JsonNull.INSTANCE)
        } catch (e: Exception) {
            envelope("500", e.toString(), JsonNull.INSTANCE)
        }
    }

    private fun form(body: String): Map<String, String> =
        body.split('&').filter { it.isNotEmpty() }.associate {
            val key = it.substringBefore('=')
            URLDecoder.decode(key, "UTF-8") to URLDecoder.decode(it.substringAfter('=', ""), "UTF-8")
        }

    private fun ok(data: JsonElement) = envelope(SUCCESS, "success", data)

    private fun envelope(code: String, reason: String, data: JsonElement): MockResponse {
        val body = JsonObject().apply {
            addProperty("code", code)
            addProperty("reason", reason)
            add("data", data)
        }
        return MockResponse().setHeader("Content-Type", "application/json; charset=utf-8").setBody(gson.toJson(body))
    }

    private fun data(name: String): JsonObject {
        val stream = BackendStandIn::class.java.classLoader.getResourceAsStream(DATA + name)
            ?: throw ApiError("500", "missing data file $name")
        val text = stream.use { it.readBytes().toString(Charsets.UTF_8) }.replace("{base}", base)
        return JsonParser.parseString(text).asJsonObject
    }

    private fun taskIdOf(task: Task) = JsonObject().apply { addProperty("taskId", task.id) }

    private fun newTask(kind: Kind, id: String = UUID.randomUUID().toString()) = Task(id, kind).also { tasks[id] = it }

    /** The task of [id] (of [kind]), moved on by one poll: a running job counts down, then finishes. */
    private fun polled(id: String?, kind: Kind): Task {
        val task = tasks[id ?: ""]?.takeIf { it.kind == kind } ?: throw ApiError("404", "no such task: $id")
        val finish = task.finish
        if (finish != null) {
            if (task.pollsLeft > 0) {
                task.pollsLeft--
            } else {
                task.finish = null
                finish()
            }
        }
        return task
    }

    /** Starts a job on [task]: it shows [running] until pollsPerStep polls have seen it, then runs [finish]. */
    private fun runJob(task: Task, running: Int, finish: () -> Unit) {
        if (task.finish != null) throw ApiError("409", "task ${task.id} is busy")
        task.status = running
        task.pollsLeft = pollsPerStep
        task.finish = finish
    }

    // ---------------------------------------------------------------- points (a purchase check)

    private fun price(type: String?): Int {
        val prices = service.getAsJsonObject("prices")
        return prices.get(type ?: "")?.asInt ?: service.get("defaultPrice").asInt
    }

    private fun pointCheck(cost: Int) = JsonObject().apply {
        val canGen = member && balance >= cost
        addProperty("canGen", canGen)
        addProperty("canGenType", if (canGen) 0 else if (!member) NO_MEMBERSHIP else NO_POINTS)
        addProperty("needPoint", cost > 0)
        addProperty("point", cost)
    }

    // ---------------------------------------------------------------- works (film, rewrite, dubbing)

    private fun sentencesOf(json: String?, name: String): List<Sentence> {
        val array = try {
            JsonParser.parseString(json ?: "").asJsonArray
        } catch (e: Exception) {
            throw ApiError("400", "$name must be a JSON list")
        }
        return array.mapIndexed { i, element ->
            val o = element.asJsonObject
            fun str(key: String) = o.get(key)?.takeIf { !it.isJsonNull }?.asString
            Sentence(
                str("speakId") ?: "", str("text") ?: "",
                o.get("start_time")?.asDouble?.toLong() ?: 0L, o.get("end_time")?.asDouble?.toLong() ?: 0L,
                o.get("isVoiceover")?.asBoolean ?: false, o.get("index")?.asInt ?: i, str("speakNickName")
            ).apply { textRewrite = str("textRewrite") }
        }
    }

    private fun newWork(form: Map<String, String>, sentences: List<Sentence>, id: String? = null): Task =
        newTask(Kind.WORK, id ?: UUID.randomUUID().toString()).apply {
            form["generateType"]?.toIntOrNull()?.let { generateType = it }
            modelId = form["modelId"]
            ratioId = form["ratioId"]?.toIntOrNull() ?: 0
            coverUrl = form["coverUrl"] ?: ""
            title = form["title"] ?: ""
            form["videoMixList"]?.let { videoMix = try { JsonParser.parseString(it).asJsonArray } catch (e: Exception) { throw ApiError("400", "videoMixList must be a JSON list") } }
            status = 1
            this.sentences += sentences
        }

    private fun newFilmWork(form: Map<String, String>): Task {
        val sentences = sentencesOf(form["sentences"], "sentences")
        if (sentences.isEmpty()) throw ApiError("400", "no sentences")
        return newWork(form, sentences).apply {
            if (generateType in listOf(1, 3, 4, 8)) {
                val voice = voiceOf(form["voiceType"])
                var t = sentences.first().start
                sentences.forEach {
                    val speech = speak(shownText(it), t, 10.0, "$id/${it.index}-$voice")
                    it.audioUrl = speech.first
                    it.addition = speech.second
                    it.start = t
                    it.end = t + speech.second.get("duration").asLong
                    t = it.end
                }
            }
        }
    }

    private fun existingWork(id: String?): Task? =
        id?.takeIf { it.isNotEmpty() }?.let { tasks[it]?.takeIf { t -> t.kind == Kind.WORK } ?: throw ApiError("404", "no such task: $it") }

    /** Rewrites the voiceover sentences' text: status 5 while running, then 6. */
    private fun rewrite(form: Map<String, String>): Task {
        val submitted = sentencesOf(form["contentList"], "contentList")
        val work = existingWork(form["taskId"]) ?: newWork(form, submitted)
        form["options"]?.let { work.options = try { JsonParser.parseString(it) } catch (e: Exception) { JsonNull.INSTANCE } }
        form["coverUrl"]?.let { work.coverUrl = it }
        runJob(work, 5) {
            submitted.forEach { if (it.isVoiceover) it.textRewrite = rewriteText(it.text) }
            work.sentences.clear()
            work.sentences += submitted
            work.status = 6
        }
        return work
    }

    /** Re-tells a text: its clauses in reverse order, with the text's own kind of punctuation. */
    private fun rewriteText(text: String): String {
        val clauses = text.split(Regex("[，,。.！!？?；;]+")).map { it.trim() }.filter { it.isNotEmpty() }
        if (clauses.isEmpty()) return text
        val wide = text.any { Character.UnicodeScript.of(it.code) == Character.UnicodeScript.HAN }
        return clauses.reversed().joinToString(if (wide) "，" else ", ") + if (wide) "。" else "."
    }

    /** Dubs the voiceover sentences of a work: status 7 while running, then 8 with audio and new times. */
    private fun dubWork(form: Map<String, String>): Task {
        val submitted = sentencesOf(form["sentences"], "sentences")
        val voice = voiceOf(form["voiceType"])
        val work = existingWork(form["taskId"]) ?: newWork(form, submitted)
        runJob(work, 7) {
            var t = submitted.firstOrNull()?.start ?: 0L
            submitted.forEach {
                val span = it.end - it.start
                it.start = t
                if (it.isVoiceover) {
                    val speech = speak(it.textRewrite?.takeIf { s -> s.isNotBlank() } ?: it.text, t, 10.0, "${work.id}/${it.index}-$voice")
                    it.audioUrl = speech.first
                    it.addition = speech.second
                    it.end = t + speech.second.get("duration").asLong
                } else {
                    it.end = t + span
                }
                t = it.end
            }
            work.sentences.clear()
            work.sentences += submitted
            work.status = 8
        }
        return work
    }

    /** Dubs one text at once (content, voiceType, volume, speed as tenths of the normal rate). */
    private fun tts(form: Map<String, String>): JsonObject {
        val content = form["content"]?.takeIf { it.isNotBlank() } ?: throw ApiError("400", "content is empty")
        val voice = voiceOf(form["voiceType"])
        val rate = (form["speed"]?.toDoubleOrNull() ?: 10.0).takeIf { it > 0 } ?: throw ApiError("400", "bad speed")
        val speech = speak(content, 0L, rate, "tts/${UUID.randomUUID()}-$voice")
        return JsonObject().apply {
            addProperty("text", content)
            addProperty("audioUrl", speech.first)
            add("addition", speech.second)
        }
    }

    private fun voiceOf(type: String?): String {
        val voices = data("clip.json").getAsJsonArray("ttsVoiceList").map { it.asJsonObject.get("type").asString }
        if (type.isNullOrEmpty()) return voices.first()
        return type.takeIf { it in voices } ?: throw ApiError("400", "unknown voice: $type")
    }

    /**
     * Speaks [text] from [start] ms: a silent WAV as long as the speech (served at files/audio/[name].wav),
     * and the addition {duration, sentences: its clauses with their times}.
     */
    private fun speak(text: String, start: Long, rate: Double, name: String): Pair<String, JsonObject> {
        val clauses = Regex("[^，,。.！!？?；;]+[，,。.！!？?；;]*").findAll(text).map { it.value.trim() }
            .filter { it.isNotEmpty() }.toList().ifEmpty { listOf(text) }
        val items = JsonArray()
        var t = start
        clauses.forEach {
            val end = t + (speechMillis(it) * 10 / rate).toLong()
            items.add(JsonObject().apply {
                addProperty("start_time", t)
                addProperty("end_time", end)
                addProperty("sentence", it)
                addProperty("text", it)
            })
            t = end
        }
        val path = "files/audio/$name.wav"
        files[path] = StoredFile(MediaFiles.silenceWav(t - start), "audio/wav")
        return Pair("$base/$path", JsonObject().apply {
            addProperty("duration", t - start)
            add("sentences", items)
        })
    }

    /** How long a text takes to say: 220 ms a Han/kana/Hangul character, 320 ms a word, 150 ms a pause. */
    private fun speechMillis(text: String): Long {
        var ms = 0L
        var inWord = false
        text.forEach {
            val script = Character.UnicodeScript.of(it.code)
            when {
                script == Character.UnicodeScript.HAN || script == Character.UnicodeScript.HIRAGANA ||
                    script == Character.UnicodeScript.KATAKANA || script == Character.UnicodeScript.HANGUL -> {
                    ms += 220; inWord = false
                }
                it.isLetterOrDigit() -> {
                    if (!inWord) ms += 320
                    inWord = true
                }
                it.isWhitespace() -> inWord = false
                else -> {
                    ms += 150; inWord = false
                }
            }
        }
        return maxOf(ms, 600L)
    }

    /** Narration spans over the submitted lines: every other pair of lines is told by a narrator. */
    private fun narration(form: Map<String, String>): JsonObject {
        val lines = sentencesOf(form["sentences"], "sentences").sortedBy { it.start }
        val context = JsonArray()
        lines.chunked(2).forEachIndexed { i, pair ->
            if (i % 2 == 0) context.add(JsonObject().apply {
                addProperty("text", pair.joinToString(" ") { "${it.nickName ?: it.speakId} says: ${it.text}" })
                addProperty("start_time", pair.first().start)
                addProperty("end_time", pair.last().end)
            })
        }
        return JsonObject().apply { add("context", context) }
    }

    private fun shownText(s: Sentence) = if (s.isVoiceover && !s.textRewrite.isNullOrEmpty()) s.textRewrite!! else s.text

    private fun workInfo(work: Task) = JsonObject().apply {
        val end = work.sentences.maxOfOrNull { it.end } ?: 0L
        val size = service.getAsJsonObject("ratios").getAsJsonArray(work.ratioId.toString())
            ?: service.getAsJsonObject("ratios").getAsJsonArray("0")
        val narration = "files/work/${work.id}/narration-$end.wav"
        files.getOrPut(narration) { StoredFile(MediaFiles.silenceWav(end), "audio/wav") }
        addProperty("taskId", work.id)
        addProperty("title", work.title)
        addProperty("mp3Url", "$base/$narration")
        addProperty("modelId", work.modelId)
        addProperty("generateType", work.generateType)
        addProperty("status", work.status)
        addProperty("duration", (end + 999) / 1000)
        addProperty("localMix", if (work.options.isJsonArray && work.options.asJsonArray.size() > 0) 1 else 0)
        addProperty("ratioId", work.ratioId)
        addProperty("coverUrl", work.coverUrl)
        add("options", work.options)
        add("videoMixList", work.videoMix)
        add("srtUrl", JsonArray().apply {
            work.sentences.forEach {
                add(JsonObject().apply {
                    addProperty("start_time", it.start)
                    addProperty("end_time", it.end)
                    addProperty("text", shownText(it))
                    addProperty("sentence", shownText(it))
                })
            }
        })
        add("sentences", JsonArray().apply {
            work.sentences.forEach {
                add(JsonObject().apply {
                    addProperty("speakId", it.speakId)
                    addProperty("text", it.text)
                    addProperty("textRewrite", it.textRewrite)
                    addProperty("start_time", it.start)
                    addProperty("end_time", it.end)
                    addProperty("isVoiceover", it.isVoiceover)
                    addProperty("index", it.index)
                    addProperty("audioUrl", it.audioUrl)
                    add("addition", it.addition ?: JsonNull.INSTANCE)
                    addProperty("prompt", it.text)
                    if (work.generateType != 3) {
                        val picture = "files/work/${work.id}/${it.index}.png"
                        files.getOrPut(picture) { StoredFile(MediaFiles.picture(size[0].asInt, size[1].asInt, it.text), "image/png") }
                        addProperty("imageUrl", "$base/$picture")
                    }
                })
            }
        })
    }

    private fun workList() = JsonObject().apply {
        val format = SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US)
        add("result", JsonArray().apply {
            tasks.values.filter { it.kind == Kind.WORK }.sortedByDescending { it.created }.forEach { work ->
                add(JsonObject().apply {
                    addProperty("taskId", work.id)
                    addProperty("coverUrl", work.coverUrl)
                    addProperty("dateAt", format.format(Date(work.created)))
                    addProperty("durations", (work.sentences.maxOfOrNull { it.end } ?: 0L) / 1000.0)
                    addProperty("modelId", work.modelId)
                    addProperty("status", work.status)
                    addProperty("ratioId", work.ratioId)
                    addProperty("generateType", work.generateType)
                })
            }
        })
    }

    // ---------------------------------------------------------------- pictures

    /** Text to picture (type 1) or picture to picture (type 2, originImageUrl and strength). */
    private fun createPicture(form: Map<String, String>): Task {
        val prompt = form["prompt"] ?: ""
        val origin = if (form["type"] == "2") form["originImageUrl"]?.let { stored(it) } else null
        if (form["type"] == "2" && origin == null) throw ApiError("400", "originImageUrl is not a stored picture")
        if (origin == null && prompt.isBlank()) throw ApiError("400", "prompt is empty")
        val size = service.getAsJsonObject("ratios").getAsJsonArray(form["ratioId"] ?: "0")
            ?: service.getAsJsonObject("ratios").getAsJsonArray("0")
        val seed = prompt + "/" + (form["modelId"] ?: "")
        return picture {
            if (origin != null) MediaFiles.tint(origin.bytes, seed, form["strength"]?.toDoubleOrNull() ?: 0.5)
                ?: throw ApiError("400", "originImageUrl is not a picture")
            else MediaFiles.picture(size[0].asInt, size[1].asInt, seed)
        }
    }

    /** Redraws the part of originImageUrl under maskUrl (both uploaded here). */
    private fun createFill(form: Map<String, String>): Task {
        val origin = form["originImageUrl"]?.let { stored(it) } ?: throw ApiError("400", "originImageUrl is not stored here")
        val mask = form["maskUrl"]?.let { stored(it) } ?: throw ApiError("400", "maskUrl is not stored here")
        val image = MediaFiles.fillMasked(origin.bytes, mask.bytes, form["prompt"] ?: "")
            ?: throw ApiError("400", "originImageUrl or maskUrl is not a picture")
        return picture { image }
    }

    private fun picture(make: () -> ByteArray): Task {
        val bytes = make()
        val task = newTask(Kind.PICTURE)
        runJob(task, 0) {
            val path = "files/image/${task.id}.png"
            files[path] = StoredFile(bytes, "image/png")
            task.resultUrl = "$base/$path"
            task.status = 1
        }
        return task
    }

    private fun pictureResult(task: Task) = JsonObject().apply {
        add("task", JsonObject().apply {
            addProperty("taskId", task.id)
            addProperty("status", task.status)
            addProperty("imageUrl", task.resultUrl)
        })
    }

    // ---------------------------------------------------------------- audio to text

    /**
     * Subtitles over the uploaded audio (audioUrl, md5, type): lines of about 3 s spread over its length.
     * Type 7 answers a video content (speakers and lines), other types a subtitle list.
     */
    private fun audioToText(form: Map<String, String>): Task {
        val audio = form["audioUrl"]?.let { stored(it) } ?: throw ApiError("400", "audioUrl is not stored here")
        val md5 = form["md5"]
        if (!md5.isNullOrEmpty() && !md5.equals(hex(MessageDigest.getInstance("MD5").digest(audio.bytes)), true)) {
            throw ApiError("400", "md5 does not match the audio")
        }
        val length = MediaFiles.audioDurationMs(audio.bytes) ?: throw ApiError("400", "unsupported audio")
        val lines = lines(length, "Line")
        val count = lines.size
        val result: JsonElement = if (form["type"] == "7") {
            JsonObject().apply {
                add("speakList", JsonArray().apply {
                    (1..minOf(2, (count + 1) / 2)).forEach {
                        add(JsonObject().apply { addProperty("speakId", "$it"); addProperty("speakName", "Speaker $it") })
                    }
                })
                add("contentList", JsonArray().apply {
                    lines.forEachIndexed { i, (start, end, text) ->
                        add(JsonObject().apply {
                            addProperty("speakId", "${i / 2 % 2 + 1}")
                            addProperty("text", text)
                            addProperty("start_time", start)
                            addProperty("end_time", end)
                            addProperty("isVoiceover", false)
                            addProperty("index", i)
                        })
                    }
                })
            }
        } else {
            JsonArray().apply {
                lines.forEach { (start, end, text) ->
                    add(JsonObject().apply {
                        addProperty("start_time", start)
                        addProperty("end_time", end)
                        addProperty("text", text)
                        addProperty("sentence", text)
                    })
                }
            }
        }
        val task = newTask(Kind.SUBTITLES)
        runJob(task, 0) {
            val path = "files/srt/${task.id}.json"
            files[path] = StoredFile(gson.toJson(result).toByteArray(), "application/json; charset=utf-8")
            task.resultUrl = "$base/$path"
            task.status = 1
        }
        return task
    }

    /** Lines of about 3 s spread over [length] ms: (start, end, "NAME n (m:ss-m:ss)"). */
    private fun lines(length: Long, name: String): List<Triple<Long, Long, String>> {
        val count = maxOf(1L, (length + 1500) / 3000).toInt()
        return (0 until count).map { i ->
            Triple(length * i / count, length * (i + 1) / count, "$name ${i + 1} (${clock(length * i / count)}-${clock(length * (i + 1) / count)})")
        }
    }

    private fun subtitlesResult(task: Task) = JsonObject().apply {
        addProperty("taskId", task.id)
        addProperty("status", task.status)
        addProperty("srtUrl", task.resultUrl ?: "")
    }

    private fun clock(ms: Long) = "%d:%02d".format(ms / 60000, ms / 1000 % 60)

    // ---------------------------------------------------------------- configs and logs

    private fun keyframes(type: String?) = JsonObject().apply {
        val all = data("keyframes.json").getAsJsonArray("list")
        add("list", JsonArray().apply { all.filter { type == null || it.asJsonObject.get("type").asString == type }.forEach { add(it) } })
    }

    private fun errorLog(form: Map<String, String>): JsonElement {
        val logUrl = form["logUrl"]?.takeIf { stored(it) != null } ?: throw ApiError("400", "logUrl is not stored here")
        logs += logUrl
        return JsonNull.INSTANCE
    }

    // ---------------------------------------------------------------- file store (uploads and made files)

    /** Answers the OSS stand-in's target: the server (domain), the bucket and a new object key. */
    private fun uploadToken(type: String?, ext: String?): JsonObject {
        val key = "upload/${type ?: "0"}/${UUID.randomUUID()}.${ext?.trimStart('.')?.ifEmpty { null } ?: "bin"}"
        issuedKeys += "$BUCKET/$key"
        return JsonObject().apply {
            addProperty("domain", base)
            addProperty("bucketName", BUCKET)
            addProperty("objectName", key)
            addProperty("accessKeyId", "STS.${UUID.randomUUID().toString().take(8)}")
            addProperty("accessKeySecret", UUID.randomUUID().toString())
            addProperty("uploadToken", UUID.randomUUID().toString())
        }
    }

    /** PUT /bucket/key: stores the body under a key that an upload token gave out. */
    private fun upload(url: HttpUrl, body: Buffer): MockResponse {
        val path = url.pathSegments.joinToString("/")
        if (path !in issuedKeys) return MockResponse().setResponseCode(403).setBody("no upload token for $path")
        val bytes = body.readByteArray()
        files[path] = StoredFile(bytes, contentType(path))
        return MockResponse().setHeader("ETag", "\"${hex(MessageDigest.getInstance("MD5").digest(bytes)).uppercase()}\"")
    }

    /** The stored file at [url]: /bucket/key, /key (the domain's address of an upload) or a made file. */
    private fun stored(url: String): StoredFile? {
        val parsed = url.toHttpUrlOrNull() ?: return null
        if ("${parsed.scheme}://${parsed.host}:${parsed.port}" != base) return null
        return storedAt(parsed.pathSegments)
    }

    private fun storedAt(segments: List<String>): StoredFile? {
        val path = segments.joinToString("/")
        return files[path] ?: files["$BUCKET/$path"]
    }

    private fun serveFile(url: HttpUrl): MockResponse {
        val segments = url.pathSegments
        val file = storedAt(segments) ?: if (segments.firstOrNull() == "assets") asset(segments.drop(1)) else null
        return if (file == null) MockResponse().setResponseCode(404)
        else MockResponse().setHeader("Content-Type", file.contentType).setBody(Buffer().write(file.bytes))
    }

    /**
     * The files the configs name: assets/image/NAME.png|gif (pictures made from NAME), assets/audio/NAME-Ns.wav
     * (N s of silence), assets/font/FILE (the font of that name on the class path, as Robolectric's runtime
     * holds them) and assets/filter/ID.videofx (an asset package naming ID). No licence file is served.
     */
    private fun asset(segments: List<String>): StoredFile? {
        if (segments.size != 2) return null
        val (folder, name) = segments
        val stem = name.substringBeforeLast('.')
        return when (folder to name.substringAfterLast('.')) {
            "image" to "png", "image" to "gif" ->
                StoredFile(MediaFiles.picture(160, 160, stem, name.substringAfterLast('.')), contentType(name))
            "audio" to "wav" -> Regex("-(\\d+)s$").find(stem)?.let {
                StoredFile(MediaFiles.silenceWav(it.groupValues[1].toLong() * 1000), "audio/wav")
            }
            "font" to "ttf" -> BackendStandIn::class.java.classLoader.getResourceAsStream("fonts/$name")
                ?.use { StoredFile(it.readBytes(), "font/ttf") }
            "filter" to "videofx" -> StoredFile("asset package $stem\n".toByteArray(), "application/octet-stream")
            else -> null
        }
    }

    private fun contentType(path: String) = when (path.substringAfterLast('.').lowercase()) {
        "png" -> "image/png"
        "gif" -> "image/gif"
        "jpg", "jpeg" -> "image/jpeg"
        "wav" -> "audio/wav"
        "mp3" -> "audio/mpeg"
        "mp4", "m4a" -> "video/mp4"
        "json" -> "application/json; charset=utf-8"
        "zip" -> "application/zip"
        else -> "application/octet-stream"
    }

    private fun hex(bytes: ByteArray) = bytes.joinToString("") { "%02x".format(it) }
}
