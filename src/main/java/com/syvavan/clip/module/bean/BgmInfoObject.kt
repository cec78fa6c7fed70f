/*
 * Wraps a list of background music choices in a single object.
 */
package com.syvavan.clip.module.bean

class BgmInfoObject(val list: List<BgmInfoWrapper>)
