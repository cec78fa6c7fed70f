/*
 * Fetches the clip configuration once through NetRequest and keeps it in memory, so later calls
 * return the stored object without another request.
 */
package app.filetransfer

import app.network.NetRequest
import com.syvavan.clip.module.bean.OtherMaterialInfo
import com.syvavan.libcore.http.bean.BaseModel
import com.syvavan.libcore.util.networkutil.ResponseThrowable

object ClipConfigRepository {
    private var cachedConfig: OtherMaterialInfo? = null

    suspend fun getClipConfig(): OtherMaterialInfo {
        if (cachedConfig == null) {
            cachedConfig = awaitData { NetRequest.service.fetchClipConfig() }
        }
        return cachedConfig!!
    }

    /**
     * Throws ResponseThrowable when the envelope reports failure (code falls back to "-1") or
     * carries null data (code "500"), so a failed fetch is never cached and the next call tries
     * again.
     */
    private suspend fun <T> awaitData(request: suspend () -> BaseModel<T>): T {
        val response = request()
        if (!response.isSuccess()) {
            throw ResponseThrowable(response.code ?: "-1", response.reason ?: "数据异常")
        }
        return response.data ?: throw ResponseThrowable("500", "数据异常")
    }
}
