/*
 * An immutable value pairing a background music name and path with its volume.
 */
package com.syvavan.clip.module.bean

data class BgmConfig(val name:String,val path:String,val volume:Int)
