/*
 * LiveData of StateData where each call wraps a new StateData in one status and mirrors that
 * status in state.
 */
package com.cynevel.basekotlinui.livedata

import androidx.lifecycle.MutableLiveData

class StateLiveData<T> : MutableLiveData<StateData<T>>() {

    /**
     * Set right after postValue queues the value, so it can run ahead of what observers receive on
     * the main thread.
     */
    var state: StateData.DataStatus = StateData.DataStatus.CREATED

    fun postLoading() {
        this.postValue(StateData<T>().loading())
        state = StateData.DataStatus.LOADING
    }

    fun postLoading(text: String) {
        this.postValue(StateData<T>().loading(text))
        state = StateData.DataStatus.LOADING
    }

    fun postError(code: Int, throwable: String?) {
        this.postValue(StateData<T>().error(code, throwable))
        state = StateData.DataStatus.ERROR
    }

    fun postSuccess(data: T) {
        this.postValue(StateData<T>().success(data))
        state = StateData.DataStatus.SUCCESS
    }

    fun postComplete() {
        this.postValue(StateData<T>().complete())
        state = StateData.DataStatus.COMPLETE
    }

    /**
     * setValue must run on the main thread; state is updated before observers are notified.
     */
    fun setSuccess(data: T) {
        state = StateData.DataStatus.SUCCESS
        this.setValue(StateData<T>().success(data))
    }
}
