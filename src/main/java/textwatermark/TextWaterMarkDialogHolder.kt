package textwatermark

import app.editor2.OnSelectionChangeListener

/** Registered on the dialog's input so that its length rule reads this dialog. */
class TextWaterMarkDialogHolder(val dialog: TextWaterMarkDialog) : OnSelectionChangeListener
