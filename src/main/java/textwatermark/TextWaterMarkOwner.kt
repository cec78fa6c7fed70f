package textwatermark

/** Lets the style panel reach the text dialog it belongs to. */
class TextWaterMarkOwner(val dialog: TextWaterMarkDialog)
