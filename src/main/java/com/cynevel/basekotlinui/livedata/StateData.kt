/*
 * Holds one load result: a status plus the data, error code and message, or loading text that go
 * with it. Each transition sets the status, clears the fields that no longer apply and returns
 * this same instance, so calls chain.
 */
package com.cynevel.basekotlinui.livedata

class StateData<T> {

    var data: T? = null
        private set

    /**
     * Stays -1 until error sets it; no other method resets it.
     */
    private var code = -1

    val errorCode: Int
        get() = code

    var error: String? = null
        private set

    var loadingText: String? = null
        private set

    var status: DataStatus = DataStatus.CREATED
        private set

    val isSuccess: Boolean
        get() = status == DataStatus.SUCCESS

    val isLoading: Boolean
        get() = status == DataStatus.LOADING

    val isError: Boolean
        get() = status == DataStatus.ERROR

    val isComplete: Boolean
        get() = status == DataStatus.COMPLETE

    /**
     * Leaves loadingText as set by an earlier loading(text).
     */
    fun loading(): StateData<T> {
        this.status = DataStatus.LOADING
        this.data = null
        this.error = null
        return this
    }

    fun loading(text: String): StateData<T> {
        this.status = DataStatus.LOADING
        this.loadingText = text
        this.data = null
        this.error = null
        return this
    }

    fun success(data: T): StateData<T> {
        this.status = DataStatus.SUCCESS
        this.data = data
        this.error = null
        return this
    }

    fun error(code: Int, error: String?): StateData<T> {
        this.status = DataStatus.ERROR
        this.data = null
        this.code = code
        this.error = error
        return this
    }

    /**
     * Changes only the status; data, error and code keep their last values.
     */
    fun complete(): StateData<T> {
        this.status = DataStatus.COMPLETE
        return this
    }

    enum class DataStatus {
        CREATED,
        SUCCESS,
        ERROR,
        LOADING,
        COMPLETE
    }

}
