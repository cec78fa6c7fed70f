/*
 * A ConfirmAction that declares no members of its own.
 */
package app.caption

import app.editor2.ConfirmAction
import kotlin.jvm.internal.Ref

class EmptyCaptionListener(
    lastText: Ref.ObjectRef<String>,
    fontSize: Float,
    editor: CaptionEditor
) : ConfirmAction {

}
