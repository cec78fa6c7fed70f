/*
 * Gson type token that captures the generic type BaseModel<Any> for deserialization.
 */
package com.syvavan.clip.module.http

import com.syvavan.libcore.http.bean.BaseModel
import com.google.gson.reflect.TypeToken

class BaseModelTypeToken :TypeToken<BaseModel<Any>>(){
}
