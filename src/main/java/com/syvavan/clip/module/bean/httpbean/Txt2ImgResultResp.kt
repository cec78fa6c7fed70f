/*
 * task is null by default, so a poll answer without one must be handled before status is read.
 */
package com.syvavan.clip.module.bean.httpbean

/** Poll result of a picture task: task.status 0 while drawing, 1 done (task.imageUrl names the picture), 2 failed. */
data class Txt2ImgResultResp(var task: Task? = null) {
    data class Task(var taskId: String? = null, var status: Int = 0, var imageUrl: String? = null)
}
