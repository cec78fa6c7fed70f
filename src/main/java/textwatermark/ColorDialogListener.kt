package textwatermark

/** Hands a colour picked in the all-colours grid to the dialog that shows it. */
class ColorDialogListener(val dialog: ColorAllDialog)
