/*
 * Server answer wrapping one work; info is never null and defaults to an empty WorksInfo.
 */
package com.syvavan.clip.module.bean.httpbean

data class WorksInfoResp(var info: WorksInfo = WorksInfo())
