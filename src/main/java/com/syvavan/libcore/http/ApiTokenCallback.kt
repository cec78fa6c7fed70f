/*
 * Two hooks: one returns the request with headers added, the other reacts when sign-in is
 * demanded.
 */
package com.syvavan.libcore.http

import okhttp3.Request

/** Gives each request its sign-in headers, and is told when the server asks for a new sign-in. */
interface ApiTokenCallback {
    fun toLogin()
    fun addHead(original: Request): Request
}
