/*
 * Groups a task ID with nullable subtitle and head transform beans.
 */
package com.syvavan.clip.module.bean

import app.video.editing.ScaleAndRotateBean

data class SubtitleConfigBean(var taskId: String, var subtitle: ScaleAndRotateBean?, var head: ScaleAndRotateBean?)
