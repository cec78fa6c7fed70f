/*
 * Runs one redraw request as a single suspend sequence: save the bitmap as a cache PNG, upload it
 * and the file at fileName, check points for the draft's generateType, then build the request map,
 * add prompt and both URLs, submit it with fillTxt2Img and pass the returned taskId to
 * loopRedrawResult. Progress and failures are reported through redrawResultLiveData, and each
 * early return posts an error first. Exceptions from saving, token fetching or uploading are not
 * caught here and reach the caller.
 */
package app.video.editing

import android.graphics.Bitmap
import android.text.TextUtils
import app.filetransfer.OssUploader
import app.network.NetRequest
import app.transition.GeometryUtil
import com.syvavan.clip.module.bean.CartoonDraft
import com.syvavan.clip.module.bean.CartoonImgClip
import com.syvavan.clip.module.ui.viewmodel.NewRedrawViewModel
import com.cynevel.lib.Global
import com.cynevel.lib.utils.LogUtil

// App 内单次上传重绘任务：先上传遮罩和原图，再检查积分，创建 txt2img 任务并进入轮询。
internal class RedrawTask(
    private val viewModel: NewRedrawViewModel,
    private val bitmap: Bitmap,
    private val fileName: String,
    private val draft: CartoonDraft,
    private val clip: CartoonImgClip,
    private val prompt: String
) {

    suspend fun run() {
        viewModel.redrawResultLiveData.postLoading("正在上传图片")
        val filePath = "${Global.getExternalCacheDir()}/image/${System.currentTimeMillis()}.png"
        GeometryUtil.saveBitmap(filePath, bitmap)
        val uploadTokenResp = NetRequest.service.fetchUploadToken(1, "png").data!!
        LogUtil.i(viewModel.TAG, "2.获取token完成 uploadTokenResp:$uploadTokenResp")
        val maskUrl: String = OssUploader.upload(uploadTokenResp, filePath)
        LogUtil.i(viewModel.TAG, "3.上传服务端 maskUrl:$maskUrl")
        // Each upload fetches its own token; the non-null assertion throws if the response has no
        // data.
        val uploadTokenResp2 = NetRequest.service.fetchUploadToken(1, "png").data!!
        // 上传原图
        val originImageUrl: String = OssUploader.upload(uploadTokenResp2, fileName)
        LogUtil.i(viewModel.TAG, "originImageUrl:$originImageUrl")
        // 检查积分
        LogUtil.i(viewModel.TAG, "检查积分")
        // A null result ends the run with error code -1.
        val cartoonTotalResp = viewModel.checkPoint("${draft.generateType}")
        if (cartoonTotalResp == null) {
            viewModel.redrawResultLiveData.postError(-1, "重绘失败")
            return
        }
        if (!cartoonTotalResp.canGen) {
            // canGenType picks the message: 1 means no membership and 2 means too few points, both
            // with code -2; any other value falls back to -1.
            if (cartoonTotalResp.canGenType == 1) {
                viewModel.redrawResultLiveData.postError(-2, "未开通会员")
            } else if (cartoonTotalResp.canGenType == 2) {
                viewModel.redrawResultLiveData.postError(-2, "积分不足")
            } else {
                viewModel.redrawResultLiveData.postError(-1, "重绘失败")
            }

            return
        }
        // 创建重绘任务

        val createTxt2ImgReq =
            viewModel.createRequestMap(draft, clip)
        // A non-empty prompt replaces any prompt entry that createRequestMap already put in the
        // map.
        if (!TextUtils.isEmpty(prompt)) {
            createTxt2ImgReq["prompt"] = prompt
        }
        // A failed upload has thrown before this point.
        createTxt2ImgReq["maskUrl"] = maskUrl
        createTxt2ImgReq["originImageUrl"] = originImageUrl

        val resp =
            NetRequest.service.fillTxt2Img(createTxt2ImgReq)
        val txt2ImgData = resp.data
        val taskId = txt2ImgData?.taskId
        // A null or empty taskId counts as failure; otherwise polling starts with true as the
        // second argument.
        if (TextUtils.isEmpty(taskId)) {

            viewModel.redrawResultLiveData.postError(-1, "重绘失败")
            return
        }
        // 直接轮询结果
        viewModel.loopRedrawResult(taskId!!, true)

    }
}
