/*
 * Adds platform, version and appId headers to each request, plus an authorization header holding
 * the user token. Whenever the token shared on NvModuleManager is empty, it is loaded from
 * key-value storage and decoded from JSON first.
 */
package app.core

import com.syvavan.clip.module.NvModuleManager
import com.syvavan.clip.module.util.GsonUtil
import com.syvavan.libcore.http.ApiTokenCallback
import okhttp3.Request

class AuthHeaderCallback(
    private val version: String?,
    private val appId: String?,
) : ApiTokenCallback {
    override fun toLogin() {
    }

    /**
     * Returns a modified copy of the request. Both version and appId must be non-null here,
     * because `!!` throws NullPointerException otherwise.
     */
    override fun addHead(original: Request): Request {
        val builder = original.newBuilder()
        builder.addHeader("platform", "android")
        builder.addHeader("version", version!!)
        builder.addHeader("appId", appId!!)
        // Storage is read only while the shared token is empty. A missing stored value leaves it
        // empty, so the read is retried on the next request.
        if (NvModuleManager.userToken.isEmpty()) {
            NvModuleManager.userToken =
                KeyValueReader.readString(
                    "UserToken",
                    "key",
                    String::class.java,
                    "clazz",
                    "UserToken",
                )?.let {
                    GsonUtil.fromJson(it, String::class.java)
                } as String?
                    ?: ""
        }
        if (NvModuleManager.userToken.isNotEmpty()) {
            builder.addHeader("authorization", NvModuleManager.userToken)
        }
        // Rebuilding with the original method and body keeps both unchanged, so only the headers
        // differ from the incoming request.
        return builder.method(original.method, original.body).build()
    }
}
