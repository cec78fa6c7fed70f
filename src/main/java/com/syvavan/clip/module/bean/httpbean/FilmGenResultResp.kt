/*
 * Server answer carrying the generated Context list, empty by default.
 */
package com.syvavan.clip.module.bean.httpbean

import com.syvavan.clip.module.bean.Context

data class FilmGenResultResp(var context: List<Context> = emptyList())
