/*
 * Server answer naming a task id, empty by default.
 */
package com.syvavan.clip.module.bean.httpbean

data class WorkTaskResp(var taskId: String = "")
