package com.syvavan.clip.module.bean.httpbean

data class Txt2ImgResultResp(var status: Int = 0, var imageUrl: String? = null)
