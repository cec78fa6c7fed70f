package com.syvavan.libcore.util.networkutil

/** A failed request: the server's code (or -1) and the message to show. */
class ResponseThrowable(val code: String, val errMsg: String, cause: Throwable? = null) : Exception(errMsg, cause)
