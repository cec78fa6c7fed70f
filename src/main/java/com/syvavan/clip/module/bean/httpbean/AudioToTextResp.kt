package com.syvavan.clip.module.bean.httpbean

/**
 * Answer of /audio/to/text: the id of the recognition task to poll.
 */
data class AudioToTextResp(var taskId: String = "")
