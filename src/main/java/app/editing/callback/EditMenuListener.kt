/*
 * An abstract class with no abstract members: every handler is an empty open method, so a subclass
 * overrides just the ones its menu shows, and a click on any other item is silently ignored.
 */
package app.editing.callback

/**
 * Receives the bottom menu's item clicks from BottomMenuController, one method per menu key
 * ("1" title ... "16" merge). A screen overrides the items its menu type shows; the rest do nothing.
 */
abstract class EditMenuListener {
    open fun onTitleClick() {}
    open fun onSubtitleClick() {}
    open fun onRemoveCaptionClick() {}
    open fun onDeduplicateClick() {}
    open fun onMusicClick() {}
    open fun onDubbingClick() {}
    open fun onAdjustClick() {}
    open fun onReplaceClick() {}
    open fun onKeyNineClick() {}
    open fun onFilterClick() {}
    open fun onEffectClick() {}
    open fun onBorderClick() {}
    open fun onBlurClick() {}
    open fun onFrameExtractionClick() {}
    open fun onBackgroundClick() {}
    open fun onMergeClick() {}
}
