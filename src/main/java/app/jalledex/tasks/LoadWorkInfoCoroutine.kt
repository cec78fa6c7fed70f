/*
 * Loads a work's edit data into the view model. It looks up the local draft by workId, parses its
 * info JSON (falling back to the text cache) into narrateData, and starts the config job
 * concurrently. When narrateData is flagged as synced to the cloud, it polls the remote task every
 * five seconds while the status is 5 or 7, saves the response into the draft and rebuilds the
 * content list; for status 8 it also downloads dubbing audio and binds it to segments. Both paths
 * then await the config job, choose the voice role and post success, while exceptions become
 * postError with code -1.
 */
package app.jalledex.tasks

import android.text.TextUtils
import com.syvavan.clip.module.bean.AudioData
import com.syvavan.clip.module.bean.Content
import com.syvavan.clip.module.bean.PlayRecreateEdit
import com.syvavan.clip.module.bean.httpbean.Option
import com.syvavan.clip.module.bean.httpbean.WorksInfoResp
import com.syvavan.clip.module.ui.secondreation.viewmodel.VideoSecondRationViewModel
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.util.networkutil.ResponseThrowable
import com.google.gson.reflect.TypeToken
import com.cynevel.lib.utils.LogUtil
import app.repository.CartoonDraftRepository
import app.filetransfer.TextCache
import kotlinx.coroutines.CoroutineScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay
import java.lang.reflect.Type

/**
 * Holds the view model whose LiveData and fields are updated, and the work id used both as the
 * draft task key and the text cache key.
 */
class LoadWorkInfoCoroutine(private val viewModel:VideoSecondRationViewModel,private val  workId:String){

    /**
     * Declared as a CoroutineScope extension so async starts the config job in the caller's scope;
     * if the view model stops being alive during polling it returns without posting success or
     * error.
     */
    suspend fun CoroutineScope.loadWorkInfo() {
        try {

            val startTime = System.currentTimeMillis()
            viewModel.plotExplanationListLiveData.postLoading()

            // A missing draft throws, and the generic catch turns that into postError with the
            // exception message.
            val draft = CartoonDraftRepository.getInstance().database.cacheDao().findByTaskId(workId)
            if (draft != null) {
                viewModel.localId = draft.worksId
            }else{
                throw RuntimeException("当前作品缺乏本地资源")
            }

            LogUtil.i(viewModel.TAG,"loadWorkInfo time11 = ${System.currentTimeMillis() - startTime}")

            // A null or empty draft info falls back to the text cache keyed by workId.
            var json = draft.info?:""
            if (TextUtils.isEmpty(json)){
                json = TextCache.readText(workId) ?: ""
            }
            viewModel.narrateData = GsonUtil.fromJson<PlayRecreateEdit>(json, PlayRecreateEdit::class.java)

            LogUtil.i(viewModel.TAG,"loadWorkInfo time22 = ${System.currentTimeMillis() - startTime}")

            // Runs alongside the network polling; it is awaited before options are applied and
            // again before chooseRole, and a second await on a finished Deferred just returns.
            val loadAllConfig=async { LoadAllConfigBlock(viewModel)() }

            var info: WorksInfoResp? = null

            //如果已经同步到云端
            if (viewModel.narrateData!!.synCloud) {
                viewModel.plotExplanationListLiveData.postLoading()
                LogUtil.i(viewModel.TAG,"作品网络加载中")

                //轮询直到状态不为 5 或 7
                while (info==null || info.info?.status == 5 || info.info?.status == 7){
                    if (!viewModel.isAlive){
                        return
                    }
                    // The result is used as non-null right after, so disException here either
                    // returns a response or throws.
                    info=viewModel.disException { QueryTaskBlock(workId)() }
                    if (info.info?.status == 5 || info.info?.status == 7){
                        if (info.info?.status == 5){
                            LogUtil.i(viewModel.TAG,"文案改变中")
                            viewModel.plotExplanationListLiveData.postLoading("文案创作中")
                        }
                        if (info.info?.status == 7){
                            LogUtil.i(viewModel.TAG,"正在配音中")
                            viewModel.plotExplanationListLiveData.postLoading("正在配音中")
                        }
                        // Only statuses 5 and 7 wait five seconds, so a final status leaves the
                        // loop at once.
                        delay(5000)
                    }
                }

                if (!viewModel.isAlive){
                    return
                }

                if (info==null){
                    throw RuntimeException("作品数据异常！！！")
                }

                //保存网络数据到草稿里面
                draft.workInfo=GsonUtil.toJson(info)
                LogUtil.i(viewModel.TAG,"网络数据 workInfo = ${draft.workInfo} ")

                LogUtil.i(viewModel.TAG,"作品状态 state = ${info.info?.status} ")
                // The draft is stored with the fresh network JSON before narrateData is modified.
                CartoonDraftRepository.getInstance().database.cacheDao().insertDraft(draft)
                viewModel.narrateData!!.status=info.info.status

                //刷新数据到 narrateData
                val list=ArrayList<Content>()
                // A null speakId, text, start_time or end_time throws and ends the load in
                // postError; times are cut to Int.
                info.info.sentences.forEach {
                    list.add(Content(it.speakId!!,it.text!!,it.start_time!!.toInt(),it.end_time!!.toInt(),it.isVoiceover==true,it.textRewrite,it.index,it.audioUrl))
                }

                // Keeps the previous segment list for copyOldWorkData below, before it is
                // replaced.
                val contentList=viewModel.narrateData!!.videoContent!!.contentList
                viewModel.recordOldData(list)
                viewModel.narrateData!!.videoContent!!.contentList=list

                // Only status 8 downloads audio and fixes video speed; other statuses just
                // redistribute narrateData.
                if (viewModel.narrateData!!.status != 8) {
                    viewModel.disNarrateData(viewModel.narrateData!!)
                } else {
                    //草稿中原有的片段，用于修正视频速度
                    val oldContentList=GsonUtil.fromJson<PlayRecreateEdit>(draft.original, PlayRecreateEdit::class.java).videoContent?.contentList

                    // Non-empty URLs are kept in list order, which is the order audioFiles is
                    // indexed by later.
                    val urls=ArrayList<String>()
                    list.forEach {
                        if (!it.audioUrl.isNullOrEmpty()){
                            urls.add(it.audioUrl!!)
                        }
                    }

                    LogUtil.i(viewModel.TAG,"配音下载中:$urls")

                    // A status 8 result without any audio URL is treated as an error.
                    if (urls.isEmpty()){
                        throw RuntimeException("音频数据异常")
                    }

                    val audioFiles=viewModel.downloadFile(urls,viewModel.plotExplanationListLiveData)

                    LogUtil.i(viewModel.TAG,"配音下载完成")
                    viewModel.plotExplanationListLiveData.postLoading("加载视频数据中...")
                    viewModel.disNarrateData(viewModel.narrateData!!)

                    viewModel.fixVideoSpeed(list,oldContentList)

                    //把下载好的配音文件对应到各个片段
                    list.forEach {
                        // Matches by the first index of the URL; duration is end minus start, e.g.
                        // 1200 and 4500 give 3300.
                        if (urls.contains(it.audioUrl)){
                            val path=audioFiles[urls.indexOf(it.audioUrl)]
                            it.audioData=AudioData(path,it.end_time - it.start_time)
                        }
                    }
                }

                // Duration is the last segment's end time; an empty list makes last() throw.
                viewModel.narrateData!!.duration=viewModel.narrateData!!.videoContent!!.contentList.last().end_time.toLong()
                // Statuses 6 and 8 clear synCloud; the flag is saved along with the data at the
                // end of this block.
                if (viewModel.narrateData!!.status == 6 || viewModel.narrateData!!.status == 8){
                    viewModel.narrateData!!.synCloud=false
                }

                LogUtil.i(viewModel.TAG,"网络合并后的 视频数据 = ${GsonUtil.toJson(viewModel.narrateData?.plotExplanation?.filter { it.type == 0 }?.map { it.plotChild })}")

                loadAllConfig.await()

                val localMix=info.info.localMix
                // Options apply when localMix is null or not 0; the string is parsed as a
                // List<Option> through a parameterized TypeToken, and each type-0 entry must carry
                // plotChild and cartoonImgClip.
                if (localMix == null || localMix != 0){
                    if (viewModel.narrateData?.options != null){
                        val type: Type = TypeToken.getParameterized(List::class.java, Option::class.java).type
                        val options=GsonUtil.fromJson<ArrayList<Option>>(viewModel.narrateData?.options, type)
                        val clips=viewModel.narrateData?.plotExplanation?.filter { it.type == 0 }?.map { it.plotChild!!.cartoonImgClip!! }
                        viewModel.disOptions(clips,viewModel.specialConfig,options)
                    }
                }

                LogUtil.i(viewModel.TAG,"isRebuildTTS:${viewModel.narrateData!!.isRebuildTTS}")
                // The flag is cleared after copying so the saved data does not repeat the copy on
                // the next load.
                if (viewModel.narrateData!!.isRebuildTTS){
                    viewModel.copyOldWorkData(list,contentList)
                    viewModel.narrateData!!.isRebuildTTS=false
                }

                // with(viewModel) brings the member extension saveWorkInfoToLocal into scope; it
                // saves narrateData including the synCloud change above.
                with(viewModel) { narrateData!!.saveWorkInfoToLocal(workId) }
            }

            // On the local-only path this is the only wait for the config job.
            loadAllConfig.await()

            // Needs voiceover set; a null here ends in postError.
            viewModel.chooseRole(viewModel.narrateData!!.voiceover!!.name)

            LogUtil.i(viewModel.TAG,"本地数据 narrateData = ${GsonUtil.toJson(viewModel.narrateData)}")
            LogUtil.i(viewModel.TAG,"loadWorkInfo time = ${System.currentTimeMillis() - startTime}")

            viewModel.plotExplanationListLiveData.postSuccess(viewModel.narrateData!!)

        }catch (throwable: ResponseThrowable){
            // ResponseThrowable is caught first so its errMsg is posted rather than the generic
            // message.
            throwable.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,throwable.errMsg)
        }catch (e:Exception){
            e.printStackTrace()
            viewModel.plotExplanationListLiveData.postError(-1,e.message)
        }

    }



}
