package textwatermark

/** Lets the font grid reach its page (the chosen name and the page's callback). */
class FontPickerBridge(val fragment: FontFragment)
