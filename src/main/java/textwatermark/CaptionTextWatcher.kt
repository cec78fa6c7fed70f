/*
 * Pushes each edit of the dialog's input into the cover's current timeline caption and its caption
 * data. It then seeks the timeline to its current position and refreshes the draw rectangle, so
 * the preview reflects the new text. Only afterTextChanged acts. It returns early when the dialog
 * has no captionHolder or the cover has no current caption.
 */
package textwatermark

import android.text.Editable
import android.text.TextWatcher
import app.model2.CaptionInfo
import com.meicam.sdk.NvsStreamingContext
import com.meicam.sdk.NvsTimeline
import com.meicam.sdk.NvsTimelineCaption
import app.clip.glue.CoverHolder

class CaptionTextWatcher(val dialog: TextWaterMarkDialog) : TextWatcher {

    override fun afterTextChanged(s: Editable?) {
       val holder:CoverHolder = dialog?.captionHolder ?:return
       val content:String = s.toString()
        val cover = holder!!.cover
        val captionItem: NvsTimelineCaption = cover.currentCaption ?: return
        captionItem.setText(content)
        val data:CaptionInfo? = cover.getCurrentCaptionData()
        // Caption data may be null while a caption exists; in that case only the timeline caption
        // gets the text.
        data?.text = content
        val context:NvsStreamingContext = cover.mStreamingContext
        val timeline:NvsTimeline = cover.mTimeline
        cover.seekTo(context.getTimelineCurrentPosition(timeline))
        cover.refreshDrawRect()
    }

    override fun beforeTextChanged(s: CharSequence?, start: Int, count: Int, after: Int) {
    }

    override fun onTextChanged(s: CharSequence?, start: Int, before: Int, count: Int) {
    }
}
