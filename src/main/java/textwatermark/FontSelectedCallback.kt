package textwatermark

/** Lets the font page reach the text dialog it belongs to, and through it the caption under edit. */
class FontSelectedCallback(val owner: TextWaterMarkDialog)
