package com.syvavan.clip.module.bean.httpbean

/**
 * Answer of a job submission (txt2img, rewrite, tts): the id of the task to poll.
 */
data class Txt2ImgResp(var taskId: String = "")
