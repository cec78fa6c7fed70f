package app.network

import okhttp3.logging.HttpLoggingInterceptor

/** The service's request log: okhttp's logging interceptor, writing each line through the given logger. */
typealias LogInterceptor = HttpLoggingInterceptor

/** How much LogInterceptor writes: NONE, BASIC (request and response lines), HEADERS or BODY. */
typealias LogLevel = HttpLoggingInterceptor.Level
