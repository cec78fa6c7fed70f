/*
 * Holds one mutable data provider, null until the host assigns it.
 */
package com.syvavan.photoedit.provider

/**
 * 描述：注入数据提供者
 */
object PosterEditorBridge {

    var dataProvider: PosterEditorDataProvider? = null

}
