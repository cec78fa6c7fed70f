/*
 * Holds a reply's decoded fields. Success needs an exact match of code with SUCCESS, so a null
 * code or any other code counts as a failure.
 */
package com.syvavan.libcore.http.bean

/**
 * The server's envelope around every answer: code "200" is success, any other code is an error
 * told by reason ("9999" asks the user to sign in again); data is the payload.
 */
open class BaseModel<T>(var code: String? = null, var reason: String? = null, var data: T? = null) {

    fun isSuccess(): Boolean = code == SUCCESS

    companion object {
        const val SUCCESS = "200"
    }
}
