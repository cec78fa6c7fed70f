/*
 * Prepares the data for a plot-based montage editor on top of the short-video view model. Loading
 * and creating work data run as background tasks that receive this view model, with
 * plotExplanationLiveData as their state holder. createPlotData turns parsed VideoContent into a
 * speaker map plus one PlotData per line, and createCartoonImgClip maps a timeline position onto
 * the source video that covers it. disWorkData then posts either the saved draft's subtitles (edit
 * mode) or a flattened speaker/line list. It reads cartoonDraft from the base class with !!, so
 * that draft must be set before disWorkData runs.
 */
package com.syvavan.clip.module.module.hotmontage

import app.elimination2.LoadWorkDataLambda
import app.elimination2.PlotCreateTask
import app.elimination2.SaveDraftLambda
import app.elimination2.ShortVideoCreateTask
import color.RoleColors
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.bean.CartoonTimelineItem
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlotData
import com.syvavan.clip.module.bean.PlotExplanation
import com.syvavan.clip.module.bean.PlotParent
import com.syvavan.clip.module.bean.ShortVideoData
import com.syvavan.clip.module.bean.Speak
import com.syvavan.clip.module.bean.Srt
import com.syvavan.clip.module.bean.VideoContent
import com.syvavan.clip.module.bean.VideoData
import com.syvavan.clip.module.module.shortvideo.ShortVideoViewModel
import com.cynevel.basekotlinui.livedata.StateLiveData
import java.util.UUID

class HotMontageViewModel : ShortVideoViewModel() {

    /**
     * Flat list in which each speaker header (type 1) is followed by that speaker's lines (type
     * 0), posted by disWorkData outside edit mode.
     */
    val plotExplanationLiveData = StateLiveData<List<PlotExplanation>>()

    override fun loadWorksInfo(taskId: String, isEdit: Boolean) {
        // The lambda gets this view model so it can call back into it, for example into
        // disWorkData.
        launchIO(plotExplanationLiveData) { LoadWorkDataLambda(this@HotMontageViewModel, taskId, isEdit).run() }
    }

    fun disVideoData(paths: List<String>, videoContent: String, thumbnailPath: String?) {
        // A plain string of content goes to ShortVideoCreateTask, while the VideoContent overload
        // below goes to PlotCreateTask.
        launchIO(plotExplanationLiveData) { ShortVideoCreateTask(this@HotMontageViewModel, paths, videoContent, thumbnailPath).execute() }
    }

    fun disVideoData(paths: List<String>, videoContent: VideoContent, thumbnailPath: String?) {
        launchIO(plotExplanationLiveData) { PlotCreateTask(paths, this@HotMontageViewModel, videoContent, thumbnailPath).execute() }
    }

    fun saveSelectData(
            taskId: String,
            data: List<CartoonImgClip>
    ): StateLiveData<Boolean> {
        // Each call gets its own StateLiveData, which is returned at once, before the save has
        // finished.
        val stateLiveData = StateLiveData<Boolean>()
        launchIO(stateLiveData) { SaveDraftLambda(stateLiveData, data, this@HotMontageViewModel, taskId).run() }
        return stateLiveData
    }

    fun createPlotData(videoContent: VideoContent): ShortVideoData {
        val shortVideoData = ShortVideoData()
        val speakList = videoContent.speakList
        val contentList = videoContent.contentList
        val speakMap = HashMap<String, Speak>()
        shortVideoData.speakMap = speakMap
        // The copy keeps noRole out of videoContent.speakList, but the Speak objects are shared,
        // so the colors set below change the caller's speakers too.
        val speaks = ArrayList(speakList)
        val noRole = Speak("\u65e0\u89d2\u8272", "\u65e0\u89d2\u8272", "\u65e0\u89d2\u8272")
        speaks.add(noRole)
        // Assign role colors in turn, wrapping around the palette
        var colorIndex = 0
        for (speak in speaks) {
            speak.color = RoleColors.roleColors[colorIndex % RoleColors.roleColors.size]
            colorIndex++
            speakMap[speak.speakId] = speak
        }
        // noRole first takes the next palette slot in the loop (slot 3 when there are three
        // speakers) and is then given this fixed color.
        noRole.color = "#AAFFE0"
        val plotList = ArrayList<PlotData>()
        shortVideoData.plotData = plotList
        for (i in contentList.indices) {
            val content = contentList[i]
            val mute = content.isMute
            // A null speakId becomes an empty string, and when the map has no entry the name falls
            // back to the raw speakId.
            val speakId = content.speakId ?: ""
            val speakName = speakMap[content.speakId]?.speakName ?: content.speakId
            val plotData = PlotData(
                    speakId,
                    speakName,
                    content.text,
                    content.start_time.toLong(),
                    content.end_time.toLong(),
                    isMute = mute
            )
            // Muted lines are moved to the no-role speaker and lose their text, so disWorkData
            // lists them under that header.
            if (plotData.isMute) {
                plotData.speakId = "\u65e0\u89d2\u8272"
                plotData.text = ""
            }
            plotList.add(plotData)
        }
        return shortVideoData
    }

    private fun createSrt(cartoonImgClips: List<CartoonImgClip>) {
        // Clips are laid end to end by their own length, and their original start is ignored:
        // clips 2–5 and 10–14 become 0–3 and 3–7.
        var dur = 0.0
        val list = mutableListOf<CartoonTimelineItem>()
        cartoonImgClips.forEach {
            val start = dur
            val end = start + (it.end - it.start)
            dur = end
            val srt = Srt(
                    start = start,
                    end = end,
                    text = it.text,
                    textRewrite = ""
            )
            val item = CartoonTimelineItem(
                    id = UUID.randomUUID().toString(),
                    start = start.toDouble(),
                    end = end,
                    srt = srt
            )
            item.isBody = false
            list.add(item)
        }
        // With no draft loaded, the built list is dropped.
        cartoonDraft?.srtList = list
    }

    // Locates the source video covering [start] and maps the clip onto it
    fun createCartoonImgClip(
            start: Long, plotData: PlotData, mVideoData: List<VideoData>
    ): CartoonImgClip {
        // The clip keeps the plot line's length but is placed at the caller's start, not at the
        // line's own start_time.
        val duration = plotData.end_time - plotData.start_time

        val end = start + duration

        var tmp = 0L
        var imgIndex = 0
        // Finds the first video whose running end passes start. For durations 5 and 8 with start
        // 7, tmp becomes 13 and index 1 is chosen. If start equals a boundary, the next video
        // wins.
        for (i in mVideoData.indices) {
            tmp += mVideoData[i]
                .duration
            if (tmp > start) {
                imgIndex = i
                break
            }
        }
        // An empty mVideoData throws IndexOutOfBoundsException here.
        var videoData = mVideoData[imgIndex]

        // Offset of start inside the chosen video. In the example above it is 7 − (13 − 8) = 2, so
        // trimIn is 2000.
        val startIn = start - (tmp - videoData.duration)
        // trimOut is the in-video offset plus the duration; in the example with duration 3 it is
        // 5, scaled to 5000.
        val endOutDur = duration + startIn

        return CartoonImgClip(
                duration = duration.toInt(),
                path = videoData.path,
                start = start.toDouble(),
                end = end.toDouble(),
                trimIn = startIn * 1000,
                trimOut = endOutDur * 1000,
                text = plotData.text,
                type = 1
        )
    }

    // Locates the source video covering [start] and maps the clip onto it
    fun createCartoonImgClip(
            start: Long, content: Content, videoData: List<VideoData>
    ): CartoonImgClip {
        // Same search and trim math as the PlotData overload, using the Content line's times and
        // text.
        val duration = content.end_time - content.start_time

        val end = start + duration

        var tmp = 0L
        var imgIndex = 0
        for (i in videoData.indices) {
            tmp += videoData[i]
                .duration
            if (tmp > start) {
                imgIndex = i
                break
            }
        }
        var videoData = videoData[imgIndex]

        val startIn = start - (tmp - videoData.duration)
        val endOutDur = duration + startIn

        return CartoonImgClip(
                duration = duration,
                path = videoData.path,
                start = start.toDouble(),
                end = end.toDouble(),
                trimIn = startIn * 1000,
                trimOut = endOutDur * 1000,
                text = content.text,
                type = 1
        )
    }


    suspend fun disWorkData(
            shortVideoData: ShortVideoData,
            imgList: MutableList<CartoonImgClip>,
            isEdit: Boolean = false
    ) {
        // All config loads before anything is posted, so observers see the config together with
        // shortVideoData.
        loadAllConfig()
        shortVideoLiveData.postSuccess(shortVideoData)
        if (isEdit){
            // Edit mode rebuilds subtitles from the draft's clips and skips the speaker list.
            createSrt(cartoonDraft!!.imgList!!)
            videoLiveData.postSuccess(cartoonDraft!!)
        } else {
            val plotData = shortVideoData.plotData
            val list = mutableListOf<PlotExplanation>()
            // index follows HashMap iteration order, which need not match the order of speakList.
            shortVideoData.speakMap!!.values.forEachIndexed { index, speak ->
                val plotParent = PlotParent().apply {
                    this.speakId = speak.speakId
                    this.index = index
                }
                list.add(PlotExplanation().apply {
                    this.plotParent = plotParent
                    plotParent.isSelect = false
                    this.type = 1
                })
                // Each speaker scans the whole plot list, so a line appears under exactly the
                // speaker whose id it matches.
                plotData!!.filter {
                    it.speakId == speak.speakId
                }.forEach { playDetailData ->
                    list.add(PlotExplanation().apply {
                        type = 0
                        plotChild = Content(
                                playDetailData.speakId,
                                playDetailData.text,
                                playDetailData.start_time.toInt(),
                                playDetailData.end_time.toInt(),
                                false,
                                null,
                                plotData.indexOf(playDetailData),
                                null,
                                false
                        ).also {
                            // imgList is read by plot position, so it must hold one clip per
                            // PlotData in the same order.
                            it.cartoonImgClip = imgList[plotData.indexOf(playDetailData)]
                        }
                    })
                }
            }
            plotExplanationLiveData.postSuccess(list)
            // The draft is posted after the speaker list, in both branches.
            videoLiveData.postSuccess(cartoonDraft!!)
        }

    }
}
