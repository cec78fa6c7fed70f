/*
 * Events the subtitle timeline raises for its editor; only the visibility change carries a value,
 * and none returns anything.
 */
package app.music.adapter

/**
 * What the subtitle timeline tells the editor: an item edited or clicked, the image selection to
 * clear, the track changed, the subtitle track opened or closed, the preview to refresh.
 */
interface CaptionListener {
    fun onStartEdit()
    fun onSubtitleItemClick()
    fun onImageSelectionCleared()
    fun onTrackUpdate()
    fun onSubtitleVisibilityChanged(visibility: Boolean)
    fun onPreviewRefresh()
}
