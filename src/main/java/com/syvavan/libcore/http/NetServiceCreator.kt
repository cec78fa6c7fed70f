/*
 * Each call builds a new OkHttpClient with a 30 s connect timeout and a 60 s read timeout, plus
 * Gson conversion. The handler's interceptor is added first, so onBeforeRequest sees the request
 * before the extra interceptors do, and onAfterRequest sees the response after they have handled
 * it.
 */
package com.syvavan.libcore.http

import okhttp3.Interceptor
import okhttp3.OkHttpClient
import retrofit2.Retrofit
import retrofit2.converter.gson.GsonConverterFactory
import java.util.concurrent.TimeUnit

/** Builds the Retrofit of a service: JSON bodies, the handler around every call, then the extra interceptors. */
object NetServiceCreator {
    fun getRetrofit(baseUrl: String, handler: RequestHandler, interceptors: List<Interceptor>): Retrofit {
        val client = OkHttpClient.Builder()
            .connectTimeout(30, TimeUnit.SECONDS)
            .readTimeout(60, TimeUnit.SECONDS)
            .addInterceptor { chain ->
                handler.onAfterRequest(chain.proceed(handler.onBeforeRequest(chain.request(), chain)), chain)
            }
            .apply { interceptors.forEach { addInterceptor(it) } }
            .build()
        // Retrofit needs a base URL that ends in "/", so one is added when it is missing:
        // "host/api" becomes "host/api/".
        return Retrofit.Builder()
            .baseUrl(if (baseUrl.endsWith("/")) baseUrl else "$baseUrl/")
            .client(client)
            .addConverterFactory(GsonConverterFactory.create())
            .build()
    }
}
